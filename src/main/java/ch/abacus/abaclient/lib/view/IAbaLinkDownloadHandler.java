package ch.abacus.abaclient.lib.view;

import java.io.File;

import javax.annotation.Nonnull;

/**
 * Erhaelt die ABALink Dateien, die im Browser heruntergeladen werden.
 */
public interface IAbaLinkDownloadHandler {

    /**
     * @param file die heruntergeladene ABALink Datei (temporaer)
     */
    void handleFile(@Nonnull File file);
}
