package ch.abacus.abaclient.clientmanager.dialogs.elementeditor.iconcolor;

import ch.abacus.abaclient.clientmanager.dialogs.elementeditor.AbstractElementEditorPart;
import ch.abacus.abaclient.clientmanager.dialogs.elementeditor.FormValidator;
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

public class EditorURLPart extends AbstractElementEditorPart {

    /**
     * Null before any input, or when the current text is not a valid URI.
     */
    @Nullable
    private URI mURI;
    private final JTextField mTextField;

    public EditorURLPart(FormValidator formValidator) {
        super(formValidator);
        setLayout(new GridLayout(2, 1));

        JLabel lbl = new JLabel("URL");
        lbl.setFont(ThemeManager.DIALOG_PART_FONT);
        lbl.setForeground(ThemeManager.DIALOG_PART_COLOR);
        add(lbl);

        mTextField = new JTextField();
        this.add(mTextField);

        // All three document events go to inputChanged. This includes those fired by setText in
        // setURI.
        mTextField.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent de) {
                inputChanged();
            }

            @Override
            public void removeUpdate(DocumentEvent de) {
                inputChanged();
            }

            @Override
            public void changedUpdate(DocumentEvent de) {
                inputChanged();
            }
        });
    }

    @Nullable
    public URI getURI() {
        return mURI;
    }

    public void setURI(@Nonnull URI uri) {
        // The update runs later on the event thread, so getURI called right after setURI can still
        // return the previous value.
        SwingUtilities.invokeLater(() -> {

            mURI = uri;
            // setText fires document events, so inputChanged sets mDirty to true and re-parses.
            // The reset below has to come after this line for the flag to end up false.
            mTextField.setText(uri.toASCIIString());

            // Der dirty Flag soll nicht gesetzt sein
            mDirty = false;

            // Gesamtes Formular Validieren
            mFormValidator.validateAllEditorParts();

        });
    }

    private void inputChanged() {
        mDirty = true;

        try {
            this.mURI = new URI( this.addHttpsIfNotThere( mTextField.getText() ) );
        } catch( URISyntaxException e1 ) {
            this.mURI = null;
        }

        // Gesamtes Formular Validieren
        mFormValidator.validateAllEditorParts();
    }

    @Override
    public boolean isInputValid() {

        // The contains check is case-sensitive and accepts both "http" and "https" schemes.
        return this.mURI != null && this.mURI.getScheme() != null  && this.mURI.getScheme().contains("http"); // http(s)
    }
    
    private String addHttpsIfNotThere(@Nonnull final String orgString) {
        if( !StringUtil.startsWithIgnoreCase(orgString, "http") &&  ! StringUtil.startsWithIgnoreCase(orgString, "https") ) {
            return "https://" + orgString;
        } else {
            return orgString;
        }
        
    }
    
}
