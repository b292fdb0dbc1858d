package ch.abacus.abaclient.clientmanager.dialogs.elementeditor;

import ch.abacus.abaclient.lib.nls.NlsMap;
import ch.abacus.abaclient.lib.view.ThemeManager;

import java.awt.GridLayout;

import javax.annotation.Nonnull;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * TitlePart für Editor (Titel innerhalb eines Links bzw. innerhalb einer Gruppe)
 */
class EditorTitlePart extends AbstractElementEditorPart {

  /**
   * Mirrors the text field. It starts as the constructor argument, "" by default, which is invalid
   * until text is typed.
   */
  private String mTitle;
  private final JTextField mTextFieldTitle;

  /**
   * Constructor
   */
  EditorTitlePart(FormValidator formValidator) {
    this(formValidator, "");
  }

  /**
   * @return Return true if the value of the field is good (no format error or illegal characters)
   */
  @Override
  public boolean isInputValid() {
    return mTitle != null && !mTitle.isEmpty();
  }


  /**
   * Constructor
   */
  EditorTitlePart(FormValidator formValidator, String title) {
    super(formValidator);
    mTitle = title;
    setLayout(new GridLayout(0, 1));
    JLabel lbl = new JLabel(NlsMap.getNlsText("TITEL"));
    lbl.setFont(ThemeManager.DIALOG_PART_FONT);
    lbl.setForeground(ThemeManager.DIALOG_PART_COLOR);
    add(lbl);
    mTextFieldTitle = new JTextField();
    add(mTextFieldTitle);

    // Add listener to update model
    mTextFieldTitle.getDocument().addDocumentListener(new DocumentListener() {
      @Override
      public void changedUpdate(DocumentEvent e) {
        textFieldChanged();
      }

      @Override
      public void removeUpdate(DocumentEvent e) {
        textFieldChanged();
      }

      @Override
      public void insertUpdate(DocumentEvent e) {
        textFieldChanged();
      }
    });
  }

  public String title() {
    return mTitle;
  }

  public void initTitle(@Nonnull String title) {
    // mTitle is set before the text, so when the field was empty the insert event sees equal text
    // and the part stays clean. If the field already held text, the removal event marks the part
    // dirty.
    SwingUtilities.invokeLater(() -> {
      mTitle = title;
      mTextFieldTitle.setText(mTitle);
    });
  }

  /**
   * Set Focus on TextField
   */
  public void setFocusInTextField() {
    SwingUtilities.invokeLater(mTextFieldTitle::requestFocusInWindow);
  }

  /**
   * Called when something changes in the text field: Update model and dirty status
   */
  private void textFieldChanged() {
    if (!mTextFieldTitle.getText().equals(mTitle)) {
      mTitle = mTextFieldTitle.getText();
      mDirty = true;
    }
    mFormValidator.validateAllEditorParts();
  }

}
