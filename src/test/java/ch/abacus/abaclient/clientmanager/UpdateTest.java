/*
 * Serves an update description and an installer script from a local HTTP server, points the user's
 * settings at it, then calls checkForUpdate twice against that server. The handler reads mVersion
 * on each request, so the test changes the advertised version between checks without a restart. A
 * manual check with an equal version must show the no-updates notice and leave the close callback
 * uncalled; a startup check with a newer version must, after Yes, call the callback and run the
 * downloaded script.
 */
package ch.abacus.abaclient.clientmanager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.abacus.abaclient.clientmanager.general.GlobalAbaClientManager;
import ch.abacus.abaclient.lib.nls.NlsMap;

import com.sun.net.httpserver.HttpServer;

import java.awt.Window;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.JOptionPane;
import javax.swing.UIManager;

import org.junit.jupiter.api.Test;

/**
 * Job 21: a newer version on the update server is installed after the user agreed; without one a
 * manual check tells so.
 */
class UpdateTest {

    /**
     * Written by the test thread and read by the server's handler thread; volatile makes each
     * request see the latest value.
     */
    private volatile String mVersion;

    /**
     * True once any showing window holds a JOptionPane whose message equals the text exactly.
     */
    private static boolean showsMessage(String message) {
        for (Window window : Window.getWindows()) {
            if (window.isShowing() && TestSupport.find(window, c -> c instanceof JOptionPane && message.equals(((JOptionPane) c).getMessage())) != null) {
                return true;
            }
        }
        return false;
    }

    @Test
    void newerVersionRunsTheInstallerAndCloses() throws Exception {
        Path home = TestSupport.freshHome();
        Path installerLog = home.resolve("installer.log");
        // Port 0 lets the system pick a free port, read back below for the settings file.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/update/", exchange -> {
            // A path ending in latest.json gets the JSON naming the version and the installer
            // file; any other path under /update/ gets the script, which writes one line to
            // installerLog and deletes itself.
            String text = exchange.getRequestURI().getPath().endsWith("latest.json")
                    ? "{\"version\": \"" + mVersion + "\", \"installer\": \"installer.sh\"}"
                    : "#!/bin/sh\necho \"installer ran\" > '" + installerLog + "'\nrm -f \"$0\"\n";
            byte[] body = text.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // the user's settings name the update server
        Files.createDirectories(home.resolve(".abalaunch"));
        Files.writeString(home.resolve(".abalaunch/abaclient.json"),
                "{\"updateURL\": \"http://localhost:" + server.getAddress().getPort() + "/update/latest.json\"}");
        GlobalAbaClientManager global = GlobalAbaClientManager.getInstance();
        try {
            // manual check, same version: the notice
            mVersion = "1.0.0";
            CountDownLatch closed = new CountDownLatch(1);
            // The latch stands for the program's close callback; false marks the manual check.
            AbaClientManager.checkForUpdate(global, closed::countDown, false);
            TestSupport.await(() -> showsMessage(NlsMap.getNlsText("KEINE_UPDATES_VERFUEGBAR")));
            TestSupport.answerDialog(UIManager.getString("OptionPane.okButtonText")).join();
            // Still 1: the no-updates notice does not call the close callback.
            assertEquals(1, closed.getCount());

            // check at the start, newer version: the user says yes
            mVersion = "1.1.0";
            AbaClientManager.checkForUpdate(global, closed::countDown, true);
            // No separate wait for the question: answerDialog itself polls for up to 10 s until a
            // window with the Yes button shows.
            TestSupport.answerDialog(UIManager.getString("OptionPane.yesButtonText")).join();
            assertTrue(closed.await(10, TimeUnit.SECONDS));
            // The script runs in its own process, so its log is awaited before it is read.
            TestSupport.await(() -> installerLog.toFile().length() > 0);
            assertEquals("installer ran\n", Files.readString(installerLog));
        } finally {
            // Stopped without delay in finally, so a failed assertion does not leave the port
            // bound.
            server.stop(0);
        }
    }
}
