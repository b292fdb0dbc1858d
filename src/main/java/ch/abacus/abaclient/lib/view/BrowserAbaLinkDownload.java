package ch.abacus.abaclient.lib.view;

import com.teamdev.jxbrowser.browser.Browser;
import com.teamdev.jxbrowser.browser.callback.DownloadCallback;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.Nonnull;

/**
 * Leitet die im Browser heruntergeladenen ABALink Dateien an einen Handler weiter.
 */
public final class BrowserAbaLinkDownload {

    private static final Logger LOG = Logger.getLogger(BrowserAbaLinkDownload.class.getSimpleName());

    private static final String ABALINK_EXTENSION = ".abalink";

    private BrowserAbaLinkDownload() {
        // static functions
    }

    /**
     * Eine heruntergeladene ABALink Datei wird in eine temporaere Datei geschrieben und dem Handler
     * uebergeben. Andere Downloads werden ignoriert.
     */
    public static void addDownloadListener(@Nonnull Browser browser, @Nonnull IAbaLinkDownloadHandler handler) {
        browser.set(DownloadCallback.class, (fileName, content) -> {
            if (!fileName.toLowerCase().endsWith(ABALINK_EXTENSION)) {
                LOG.log(Level.INFO, "Download ignored: " + fileName);
                return;
            }
            try {
                File tmpFile = File.createTempFile("abaclientprofessional_", ABALINK_EXTENSION);
                tmpFile.deleteOnExit();
                Files.write(tmpFile.toPath(), content);
                handler.handleFile(tmpFile);
            } catch (IOException e) {
                LOG.log(Level.SEVERE, "Error creating a temporary file.", e);
            }
        });
    }
}
