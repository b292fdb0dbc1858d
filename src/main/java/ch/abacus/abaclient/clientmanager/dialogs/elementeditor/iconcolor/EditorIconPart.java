package ch.abacus.abaclient.clientmanager.dialogs.elementeditor.iconcolor;

import ch.abacus.abaclient.clientmanager.dialogs.elementeditor.AbstractElementEditorPart;
import ch.abacus.abaclient.clientmanager.dialogs.elementeditor.FormValidator;
import ch.abacus.abaclient.clientmanager.general.ManagerFileManager;
import ch.abacus.abaclient.clientmanager.tile.fronttiles.LinkIcon;
import ch.abacus.abaclient.lib.nls.NlsMap;
import ch.abacus.java.StringUtil;

import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.Nullable;
import javax.imageio.ImageIO;

/**
 * The icon selector for the element editor panel.
 *
 */
@SuppressWarnings("serial")
public class EditorIconPart extends AbstractElementEditorPart {

    private final LinkIcon mLinkIcon;

    private static final Logger LOG = Logger.getLogger(EditorIconPart.class.getSimpleName());

    /**
     * Create the part for selecting the icon of a folder.
     *
     * @param formValidator the main form validator
     */
    public EditorIconPart(final FormValidator formValidator) {
        super(formValidator);

        setLayout(new FlowLayout(FlowLayout.LEFT));

        setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));

        mLinkIcon = new LinkIcon();
        add(mLinkIcon);

        mLinkIcon.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(final MouseEvent e) {
                super.mouseClicked(e);

                // An AWT FileDialog is modal, so setVisible blocks until the user closes it.
                FileDialog fd = new FileDialog((Dialog) null, NlsMap.getNlsText("BITTE_WAEHLEN_SIE_EIN_ICON_AUS"), FileDialog.LOAD);
                fd.setLocationRelativeTo(null);
                fd.setVisible(true);
                String dirStr = fd.getDirectory();
                // getDirectory is null when the dialog is cancelled, and then nothing changes.
                if (StringUtil.isNotEmpty(dirStr)) {
                    File dir = new File(dirStr);
                    String filename = fd.getFile();
                    if (filename == null || filename.isEmpty()) {
                        return;
                    }
                    File newIconFile = new File(dir, fd.getFile());

                    try {
                        // ImageIO returns null for files that are no readable image
                        if (ImageIO.read(newIconFile) == null) {
                            return;
                        }
                    } catch (Exception ioe) {
                        // Read failures are only logged, and the current icon is left unchanged.
                        LOG.log(Level.SEVERE, "", ioe);
                        return;
                    }

                    // Copy the selected icon to the abalaunch icon folder.
                    newIconFile = ManagerFileManager.copyIconToIconFolder(newIconFile);
                    // When the copy fails the icon name stays as before, but the part is still
                    // marked dirty and revalidated.
                    if (newIconFile != null) {
                        mLinkIcon.setIconFileName(newIconFile.getName());
                    }
                    // Update the UI.
                    mDirty = true;
                    mFormValidator.validateAllEditorParts();
                }
            }
        });
    }

    /**
     * Set the form part UI with an other icon.
     *
     * @param logoName new icon name to set in the UI
     */
    public void setLogo(final String logoName) {
        mLinkIcon.setIconFileName(logoName);
    }

    /**
     * Get the current selected icon name.
     *
     * @return the current selected icon name.
     */
    @Nullable
    public String iconName() {
        return mLinkIcon.iconFileName();
    }

    /**
     * The input is always valid for the icon part.
     *
     * @return always true
     */
    @Override
    public boolean isInputValid() {
        return true;
    }
}
