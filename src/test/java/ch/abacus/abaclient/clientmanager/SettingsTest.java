/*
 * Opens the settings dialog three times with both checkboxes toggled, closing it once by Ok, once
 * by cancel and once by the window's close event. Afterwards it compares the saved settings file
 * and the in-memory settings. answerDialog is handed the labels of the checkboxes and buttons, and
 * each call is joined, so one action finishes before the next starts.
 */
package ch.abacus.abaclient.clientmanager;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.abacus.abaclient.clientmanager.general.GlobalAbaClientManager;
import ch.abacus.abaclient.clientmanager.tile.TileView;
import ch.abacus.abaclient.lib.nls.NlsMap;
import ch.abacus.abaclient.lib.ui.SettingsPanel;

import java.awt.Window;
import java.awt.event.WindowEvent;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * Job 20: the settings dialog saves on OK only; cancel and closing the window keep the saved settings.
 */
class SettingsTest {

    /**
     * A showing window containing a SettingsPanel counts as the settings dialog; null once it has
     * closed.
     */
    private static Window settingsDialog() {
        for (Window window : Window.getWindows()) {
            if (window.isShowing() && TestSupport.find(window, c -> c instanceof SettingsPanel) != null) {
                return window;
            }
        }
        return null;
    }

    /** Opens the dialog as the gear button does and ticks both checkboxes. */
    private static void openAndTick(TileView tileView) throws Exception {
        // The dialog is awaited before its checkboxes are clicked.
        tileView.hoverController().showSettingsPane(tileView);
        TestSupport.await(() -> settingsDialog() != null);
        // Each call flips one box; from the defaults this turns auto update off and the rejection
        // of self-signed certificates on, as the file check after Ok shows.
        TestSupport.answerDialog(NlsMap.getNlsText("AUTOMATISCH_NACH_UPDATES_SUCHEN")).join();
        TestSupport.answerDialog(NlsMap.getNlsText("SELBSTSIGNIERTE_ZERTIFIKATE_ABLEHNEN")).join();
        TestSupport.settle();
    }

    @Test
    void okSavesAndCancelDoesNot() throws Exception {
        Path settingsFile = TestSupport.freshHome().resolve(".abalaunch/abaclient.json");
        TileView tileView = TestSupport.showTileView();
        GlobalAbaClientManager global = GlobalAbaClientManager.getInstance();
        // Auto update starts on in a fresh home, so a saved false shows the tick reached the file.
        assertTrue(global.getAbaClientSettings().isAutoUpdate());

        openAndTick(tileView);
        TestSupport.answerDialog("Ok").join();
        TestSupport.await(() -> settingsDialog() == null);
        String saved = Files.readString(settingsFile);
        // Checked as JSON text, including the space after each colon.
        assertTrue(saved.contains("\"autoUpdate\": false") && saved.contains("\"notAllowSelfSignCertJx\": true"), saved);

        openAndTick(tileView);
        TestSupport.answerDialog(NlsMap.getNlsText("ABBRECHEN")).join();
        TestSupport.await(() -> settingsDialog() == null);

        openAndTick(tileView);
        SwingUtilities.invokeAndWait(() -> settingsDialog().dispatchEvent(new WindowEvent(settingsDialog(), WindowEvent.WINDOW_CLOSING)));
        TestSupport.await(() -> settingsDialog() == null);

        // Neither cancel nor closing rewrote the file, and the in-memory setting still has the
        // value Ok saved.
        assertTrue(Files.readString(settingsFile).equals(saved));
        assertFalse(global.getAbaClientSettings().isAutoUpdate());
    }
}
