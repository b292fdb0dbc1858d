/*
 * Checks that a tile view refresh fetches the JSON files a link's server publishes and shows them
 * on the link tile. Each test starts a local HttpServer with startServer, opens a tile view
 * holding one link tile aimed at that server, then changes the served bodies in mFiles between
 * refreshes. Because the results show up asynchronously, every step polls with TestSupport.await
 * until the expected label or text area is showing. The server is stopped after each test.
 */
package ch.abacus.abaclient.clientmanager.serverinfos;

import static org.junit.jupiter.api.Assertions.assertEquals;

import ch.abacus.abaclient.clientmanager.TestSupport;
import ch.abacus.abaclient.clientmanager.tile.TileView;
import ch.abacus.abaclient.clientmanager.tile.fronttiles.LinkTile;
import ch.abacus.abaclient.lib.nls.NlsMap;
import ch.abacus.abaclient.lib.tree.LinkTileData;

import com.sun.net.httpserver.HttpServer;

import java.awt.Component;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Jobs 15 (server infos) and 16 (maintenance notice): a refresh shows what the link's server
 * publishes.
 */
class ServerInfosTest {

    private HttpServer mServer;

    /** What the server answers, changed by the tests between refreshes. */
    private Map<String, String> mFiles;

    /** A server answering its start page and the given files. */
    private URI startServer(Map<String, String> files) throws Exception {
        // A concurrent copy is needed because Map.of is immutable, and the tests put new bodies
        // while the server's handler thread reads them.
        Map<String, String> served = new ConcurrentHashMap<>(files);
        // Port 0 lets the system pick a free port, which is read back when the URI is built.
        mServer = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        // The root context catches every path; a path missing from the map is answered with "{}".
        mServer.createContext("/", exchange -> {
            // Only the path is matched, so a request for /portal itself gets "{}".
            byte[] body = served.getOrDefault(exchange.getRequestURI().getPath(), "{}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        mServer.start();
        mFiles = served;
        // The link gets the /portal address, while the files are keyed by their full path on the
        // same host and port, such as /api/version.json.
        return URI.create("http://localhost:" + mServer.getAddress().getPort() + "/portal");
    }

    @AfterEach
    void stopServer() {
        mServer.stop(0);
    }

    /**
     * The text is read as a JLabel's, or else as a JTextArea's, so type must be one of these two;
     * any other class would fail the cast.
     */
    private static boolean shows(TileView tileView, Class<?> type, String text) {
        return TestSupport.find(tileView, c -> type.isInstance(c) && c.isShowing()
                && text.equals(c instanceof JLabel ? ((JLabel) c).getText() : ((JTextArea) c).getText())) != null;
    }

    /**
     * invokeAndWait only waits for updateAllServerInfos to return on the event thread; the tests
     * still poll afterwards instead of asserting at once.
     */
    private static void refresh(TileView tileView) throws Exception {
        SwingUtilities.invokeAndWait(() -> tileView.tileController().updateAllServerInfos());
    }

    @Test
    void refreshShowsTheServerVersionOrNotReachable() throws Exception {
        TestSupport.freshHome();
        URI uri = startServer(Map.of("/api/version.json", "{\"year\": \"2024.00.1234\", \"hotfix\": \"15.11.2024 Hotfix 3\"}"));
        TileView tileView = TestSupport.showTileView();
        LinkTileData link = TestSupport.addTile(tileView, new LinkTileData("Server", uri));

        refresh(tileView);
        // The label shows "v" plus the version without its build part, so "2024.00.1234" gives
        // "v2024.00".
        TestSupport.await(() -> shows(tileView, JLabel.class, "v2024.00"));
        assertEquals("2024.00.1234", link.serverVersion().getText());
        // The patch date comes from the leading day.month.year of the hotfix text, so "15.11.2024
        // Hotfix 3" gives 15 November 2024.
        assertEquals(LocalDate.of(2024, 11, 15), link.serverInfo().patchDate());

        // a hotfix value that is just the date, then a page that is no JSON
        mFiles.put("/api/version.json", "{\"year\": \"2024.00.1234\", \"hotfix\": \"16.11.2024\"}");
        refresh(tileView);
        TestSupport.await(() -> LocalDate.of(2024, 11, 16).equals(link.serverInfo().patchDate()));
        // A body that is not JSON leaves the version unknown, which the label shows as the
        // UNBEKANNT text.
        mFiles.put("/api/version.json", "<html>Not here</html>");
        refresh(tileView);
        TestSupport.await(() -> shows(tileView, JLabel.class, NlsMap.getNlsText("UNBEKANNT")));

        // With the server stopped, the next refresh can't connect and shows
        // SERVER_NICHT_ERREICHBAR instead.
        mServer.stop(0);
        refresh(tileView);
        TestSupport.await(() -> shows(tileView, JLabel.class, NlsMap.getNlsText("SERVER_NICHT_ERREICHBAR")));
    }

    @Test
    void refreshShowsTheMaintenanceNoticeInTheUsersLanguageFirst() throws Exception {
        Locale locale = Locale.getDefault();
        // English is set as the default locale so that the _en fields are preferred; the old
        // locale is restored in finally, even when an assertion fails.
        Locale.setDefault(Locale.ENGLISH);
        try {
            TestSupport.freshHome();
            // The English title is set but the English text is empty. The expected result is
            // "Maintenance" shown with "Heute ab 18 Uhr", so each field falls back to German on
            // its own.
            URI uri = startServer(Map.of("/api/maintenance.json", "{\"ShowMaintenanceInfo\": true,"
                    + " \"Title_de\": \"Wartung\", \"MaintenanceText_de\": \"Heute ab 18 Uhr\","
                    + " \"Title_en\": \"Maintenance\", \"MaintenanceText_en\": \"\"}"));
            TileView tileView = TestSupport.showTileView();
            LinkTileData link = TestSupport.addTile(tileView, new LinkTileData("Server", uri));

            // the user ticks the link menu's checkbox
            SwingUtilities.invokeAndWait(() -> {
                LinkTile tile = (LinkTile) TestSupport.find(tileView, c -> c instanceof LinkTile && ((LinkTile) c).abstractTileData() == link);
                // The menu item is found by its NLS text, and it is ticked before the refresh that
                // is expected to show the notice.
                Component item = TestSupport.find(tile.createPopupMenu(), c -> c instanceof JCheckBoxMenuItem
                        && NlsMap.getNlsText("MAINTENANCE_INFORMATIONEN_ANZEIGEN").equals(((JCheckBoxMenuItem) c).getText()));
                ((JCheckBoxMenuItem) item).doClick();
            });
            refresh(tileView);
            TestSupport.await(() -> shows(tileView, JLabel.class, "Maintenance") && shows(tileView, JTextArea.class, "Heute ab 18 Uhr"));

            // an error page in place of the notice clears it
            mFiles.put("/api/maintenance.json", "<html>Error</html>");
            refresh(tileView);
            // The notice must be dropped from the link data as well as from the screen.
            TestSupport.await(() -> link.getMaintenanceInfo() == null && !shows(tileView, JTextArea.class, "Heute ab 18 Uhr"));
        } finally {
            Locale.setDefault(locale);
        }
    }
}
