package ch.abacus.abaclient.lib.ui;

import ch.abacus.abaclient.lib.FileManager;
import ch.abacus.abaclient.lib.nls.NlsMap;
import ch.abacus.java.net.AbaURI;

import java.awt.Component;
import java.io.File;
import java.io.IOException;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Saves a link as a file that the client program opens, where the user chooses.
 */
public final class AbaLinkCreator {

    private static final String EXTENSION = "abalink";

    private AbaLinkCreator() {
        // static functions
    }

    /**
     * Lets the user choose a file and writes the link file there; nothing happens if the user
     * cancels.
     *
     * @param uri    the address of the server
     * @param parent the parent of the file dialog
     */
    public static void doCreateAbaLinkFile(@Nonnull AbaURI uri, @Nullable Component parent) throws IOException {
        final JFileChooser fileChooser = new JFileChooser();
        fileChooser.setDialogTitle(NlsMap.getNlsText("VERKNUEPFUNG_ALS_ABALINK_DATEI_SPEICHERN"));
        fileChooser.setFileFilter(new FileNameExtensionFilter("*." + EXTENSION, EXTENSION));
        if (fileChooser.showSaveDialog(parent) != JFileChooser.APPROVE_OPTION) {
            return;
        }
        File file = fileChooser.getSelectedFile();
        if (!file.getName().toLowerCase().endsWith("." + EXTENSION)) {
            file = new File(file.getParentFile(), file.getName() + "." + EXTENSION);
        }
        FileManager.createAbaLinkFile(uri.toString(), file);
    }
}
