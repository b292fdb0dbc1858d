/*
 * Launches the client program with a temporary file as its argument. The launch method depends on
 * the environment: USB mode is checked first, then Windows, then macOS, and all other systems take
 * the last branch. Every failure is logged and none is thrown.
 */
package ch.abacus.abaclient.clientmanager;

import ch.abacus.abaclient.clientmanager.general.ManagerFileManager;
import ch.abacus.java.OSUtil;

import java.awt.Desktop;
import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AbaClientStarter {
    private static final Logger LOG = Logger.getLogger(AbaClientStarter.class.getSimpleName());

    /**
     * USB mode takes precedence over the OS check. Windows opens the file through its desktop
     * association. The macOS and other branches block the calling thread until the started process
     * ends and then log its exit code.
     */
    public static void startAbaLink(File tmpFile) {
        try {
            if (ManagerFileManager.isUSBMode()) {
                startAbaLinkUSB(tmpFile);
            } else if (OSUtil.isWindows()) {
                Desktop.getDesktop().open(tmpFile);
            } else if (OSUtil.isMac()) {
                final String aplicationDir = System.getProperty("ch.abacus.applicationdir");
                LOG.log(Level.INFO, "startAbaLinkAppDir=" + aplicationDir);
                // "open -n -a" starts a new instance of the application directory even if one is
                // already running, and "--args" passes the file path on to it.
                final String[] command = new String[]{"/usr/bin/open", "-n", "-a", aplicationDir, "--args", tmpFile.getAbsolutePath()};
                final Process process = Runtime.getRuntime().exec(command);
                int result = process.waitFor();
                LOG.log(Level.INFO, "startAbaLinkRes=" + result);
            } else {
                final String aplicationDir = System.getProperty("ch.abacus.applicationdir");
                LOG.log(Level.INFO, "startAbaLinkAppDir=" + aplicationDir);
                // This expects an executable named abaclient directly inside the application
                // directory.
                final String[] command = new String[]{aplicationDir + "/abaclient", tmpFile.getAbsolutePath()};
                final Process process = Runtime.getRuntime().exec(command);
                int result = process.waitFor();
                LOG.log(Level.INFO, "startAbaLinkRes=" + result);
            }
        } catch (Exception e) {
            // Any exception from any branch is logged at SEVERE level and swallowed, so the caller
            // gets no failure signal.
            LOG.log(Level.SEVERE, "Error creating a temporary file.", e);
        }
    }

    /**
     * Unlike the macOS and other branches, this does not wait for the process, and an exec failure
     * is only logged as a warning.
     */
    private static void startAbaLinkUSB(final File tmpFile) {
        String abaClientExe = ManagerFileManager.getAbaClientExe();
        try {
            final Runtime runtime = Runtime.getRuntime();
            runtime.exec(new String[]{abaClientExe, tmpFile.getAbsolutePath()});
        } catch (Exception e) {
            LOG.log(Level.WARNING, "", e);
        }
    }

}
