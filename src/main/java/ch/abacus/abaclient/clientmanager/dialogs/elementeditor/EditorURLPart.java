package ch.abacus.abaclient.clientmanager.dialogs.elementeditor;

import ch.abacus.abaclient.lib.view.ThemeManager;
import ch.abacus.java.StringUtil;

import java.awt.GridLayout;
import java.net.URI;
import java.net.URISyntaxException;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * URL (WebLocator for Links)
 */
class EditorURLPart extends AbstractElementEditorPart {

  @Nullable
  private URI mURI;

  private final JTextField mTextField;

  /**
   * Constructor
   */
  EditorURLPart(FormValidator formValidator) {

    super(formValidator);
    setLayout(new GridLayout(2, 1));
    JLabel lbl = new JLabel("URL");
    lbl.setFont(ThemeManager.DIALOG_PART_FONT);
    lbl.setForeground(ThemeManager.DIALOG_PART_COLOR);
    add(lbl);
    mTextField = new JTextField();
    add(mTextField);

    // Add listener to update model
    mTextField.getDocument().addDocumentListener(new DocumentListener() {
      @Override
      public void insertUpdate(DocumentEvent e) {
        inputChanged();
      }

      @Override
      public void removeUpdate(DocumentEvent e) {
        inputChanged();
      }

      @Override
      public void changedUpdate(DocumentEvent e) {
        inputChanged();
      }

    });
  }

  @Nullable
  public URI getURI() {
    return mURI;
  }

  public void setURI(@Nonnull URI uri) {
    SwingUtilities.invokeLater(() -> {
      mURI = uri;
      mTextField.setText(uri.toASCIIString());
      // setText fires the document listener and thus inputChanged, which sets the flag; clearing
      // it only afterwards keeps a loaded address from counting as a user edit.
      mDirty = false;
      mFormValidator.validateAllEditorParts();
    });
  }

  private void inputChanged() {
    mDirty = true;
    try {
      mURI = new URI(addHttpsIfNotThere(mTextField.getText()));
    } catch (URISyntaxException e) {
      mURI = null;
    }
    mFormValidator.validateAllEditorParts();
  }

  /**
   * Any scheme containing "http" passes, so "http" and "https" are both accepted; a null URI from
   * a failed parse is invalid.
   */
  @Override
  public boolean isInputValid() {
    // Valid URI
    return mURI != null && mURI.getScheme() != null && mURI.getScheme().contains("http");
  }

  /**
   * Wenn der Text nicht mit "http" bzw. "https" startet (z.B. mit "www."), dann wird
   * mit "https://" ergänzt.
   */
  private String addHttpsIfNotThere(@Nonnull String orgString) {
    if (!StringUtil.startsWithIgnoreCase(orgString, "http") && !StringUtil.startsWithIgnoreCase(orgString, "https")) {
      return "https://" + orgString;
    }
    return orgString;
  }
}
