package ch.abacus.abaclient.lib.update;

import ch.abacus.abaclient.lib.DialogCenter;
import ch.abacus.abaclient.lib.GlobalBase;
import ch.abacus.abaclient.lib.nls.NlsMap;
import ch.abacus.java.OSUtil;
import ch.abacus.java.StreamUtil;
import ch.abacus.java.Version;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Looks on the update server for a newer version of the program. The server publishes a small
 * JSON file at the settings' update URL, e.g. {"version": "1.1.0", "installer": "installer.sh"};
 * the installer is relative to that URL. A newer version is installed after the user agreed:
 * the installer is downloaded, started and the program closed.
 */
public class AbaClientUpdater {

    /** The version of the running program (the version of the pom). */
    public static final String CURRENT_VERSION = "1.0.0";

    private static final Logger LOG = Logger.getLogger(AbaClientUpdater.class.getSimpleName());

    private final GlobalBase mGlobalBase;
    private final Runnable mCloseFunction;
    @Nullable
    private final Runnable mNoUpdatesFunction;
    private final boolean mShowErrors;

    /**
     * @param globalBase        gives the update URL
     * @param closeFunction     closes the program once the installer runs
     * @param noUpdatesFunction runs when there is no newer version, may be null
     * @param showErrors        true to show failures always, whatever startUpdateProcess is told
     */
    public AbaClientUpdater(@Nonnull GlobalBase globalBase, @Nonnull Runnable closeFunction, @Nullable Runnable noUpdatesFunction, boolean showErrors) {
        mGlobalBase = globalBase;
        mCloseFunction = closeFunction;
        mNoUpdatesFunction = noUpdatesFunction;
        mShowErrors = showErrors;
    }

    /**
     * Checks for an update in the background; the dialogs and the functions run on the event
     * dispatch thread.
     *
     * @param showErrors true to show failures in a dialog, false to log them only
     */
    public void startUpdateProcess(boolean showErrors) {
        final boolean show = mShowErrors || showErrors;
        new Thread(() -> {
            try {
                update();
            } catch (Exception e) {
                LOG.log(Level.SEVERE, "The update failed.", e);
                if (show) {
                    SwingUtilities.invokeLater(() -> DialogCenter.showErrorDialog(null,
                            NlsMap.getNlsText("DAS_UPDATE_IST_FEHLGESCHLAGEN_1", new String[]{String.valueOf(e.getMessage())})));
                }
            }
        }, "AbaClientUpdater").start();
    }

    private void update() throws Exception {
        final URI updateURI = new URI(mGlobalBase.getAbaClientSettings().getUpdateURL());
        final JsonObject latest = JsonParser.parseString(StreamUtil.readAllAsUTF8(updateURI.toURL().openStream())).getAsJsonObject();
        final Version newest = Version.parse(latest.get("version").getAsString());
        if (newest == null) {
            throw new IOException("Invalid version on " + updateURI);
        }
        LOG.log(Level.INFO, "Newest version " + newest + ", running " + CURRENT_VERSION);
        if (newest.compareTo(Version.parse(CURRENT_VERSION)) <= 0) {
            if (mNoUpdatesFunction != null) {
                SwingUtilities.invokeLater(mNoUpdatesFunction);
            }
            return;
        }

        final int[] answer = new int[1];
        SwingUtilities.invokeAndWait(() -> answer[0] = JOptionPane.showConfirmDialog(null,
                NlsMap.getNlsText("NEUE_VERSION_1_VERFUEGBAR_WOLLEN_SIE_SIE_JETZT_INSTALLIERENC", new String[]{newest.toString()}),
                NlsMap.getNlsText("FRAGE"), JOptionPane.YES_NO_OPTION));
        if (answer[0] != JOptionPane.YES_OPTION) {
            return;
        }

        // download the installer, keeping its name as suffix (Windows opens it by its extension)
        final URI installerURI = updateURI.resolve(latest.get("installer").getAsString());
        final String installerName = new File(installerURI.getPath()).getName();
        final File installer = File.createTempFile("abaclient_update_", "_" + installerName);
        try (InputStream in = installerURI.toURL().openStream()) {
            Files.copy(in, installer.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        //noinspection ResultOfMethodCallIgnored
        installer.setExecutable(true);
        LOG.log(Level.INFO, "Starting the installer " + installer);
        if (OSUtil.isWindows()) {
            Desktop.getDesktop().open(installer);
        } else {
            new ProcessBuilder(installer.getAbsolutePath()).inheritIO().start();
        }
        SwingUtilities.invokeLater(mCloseFunction);
    }

    /**
     * Tells the user that the program is up to date.
     */
    public static void showNoUpdatesAvaible() {
        DialogCenter.showInfoDialog(null, NlsMap.getNlsText("KEINE_UPDATES_VERFUEGBAR"));
    }
}
