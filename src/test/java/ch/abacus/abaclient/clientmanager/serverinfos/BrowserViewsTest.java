/*
 * Runs a local HTTP server per test that answers paths ending in .abalink with a link file and
 * every other path with a small page naming the path and linking to start.abalink. A shell script
 * placed as abaclient in the application directory appends each file it gets to a file named
 * received beside it, so the test reads what the program handed on. Tests open a link tile through
 * the controller's action, follow a hyperlink in the page frame, and click a tile's account
 * settings menu item, then wait for frames by title and for page text.
 */
package ch.abacus.abaclient.clientmanager.serverinfos;

import static org.junit.jupiter.api.Assertions.assertEquals;

import ch.abacus.abaclient.clientmanager.TestSupport;
import ch.abacus.abaclient.clientmanager.tile.TileView;
import ch.abacus.abaclient.clientmanager.tile.fronttiles.LinkTile;
import ch.abacus.abaclient.lib.nls.NlsMap;
import ch.abacus.abaclient.lib.tree.LinkTileData;
import ch.abacus.abaclient.lib.tree.ServerInfo;
import ch.abacus.java.Version;

import com.sun.net.httpserver.HttpServer;

import java.awt.Frame;
import java.io.File;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Jobs 10 (open a link: the client program, or the browser frame for a URL-only link) and 19
 * (account settings).
 */
class BrowserViewsTest {

    /**
     * Created and started before each test and stopped after it.
     */
    private HttpServer mServer;

    private String mBase;

    @BeforeEach
    void startServer() throws Exception {
        TestSupport.freshHome();
        mServer = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        // Each page contains its request path, so a test can tell which URL was loaded; its link
        // to start.abalink is relative to the page.
        mServer.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            boolean link = path.endsWith(".abalink");
            byte[] body = (link ? "url=https://localhost/portal" : "<html><body><p>Seite " + path + "</p><a href=\"start.abalink\">Start</a></body></html>")
                    .getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", link ? "application/octet-stream" : "text/html; charset=UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        mServer.start();
        mBase = "http://localhost:" + mServer.getAddress().getPort();
    }

    @AfterEach
    void stopServer() {
        mServer.stop(0);
    }

    /** The shown browser frame with that title, null if none. */
    private static JFrame frame(String title) {
        // Only showing frames match, so a disposed frame counts as gone.
        for (Frame frame : Frame.getFrames()) {
            if (frame.isShowing() && title.equals(frame.getTitle())) {
                return (JFrame) frame;
            }
        }
        return null;
    }

    private static JEditorPane pageShowing(JFrame frame, String text) {
        // The whole document text is searched; a page still loading gives null, and await tries
        // again.
        JEditorPane pane = frame == null ? null : (JEditorPane) TestSupport.find(frame, c -> c instanceof JEditorPane);
        try {
            return pane != null && pane.getDocument().getText(0, pane.getDocument().getLength()).contains(text) ? pane : null;
        } catch (Exception e) {
            return null;
        }
    }

    /** The client program stand-in: it appends each link file it gets to "received". */
    private static File clientStandIn() throws Exception {
        // A new folder per test, so received never holds lines from an earlier test.
        Path appDir = Files.createTempDirectory(Path.of("target").toAbsolutePath(), "app");
        File script = appDir.resolve("abaclient").toFile();
        // The script appends its first argument's content, so each start of the client adds a
        // line.
        Files.writeString(script.toPath(), "#!/bin/sh\ncat \"$1\" >> \"$(dirname \"$0\")/received\"\n");
        script.setExecutable(true);
        // The program finds the script through this property, set before the view is built.
        System.setProperty("ch.abacus.applicationdir", appDir.toString());
        return appDir.resolve("received").toFile();
    }

    @Test
    void installationLinkStartsTheClientOnceOnADoubleClick() throws Exception {
        File received = clientStandIn();
        TileView tileView = TestSupport.showTileView();
        LinkTileData data = TestSupport.addTile(tileView, new LinkTileData("Server", new URI(mBase + "/")));
        SwingUtilities.invokeAndWait(() -> tileView.tileController().action(data));
        // A second action right after the first, like a double click; the single line checked
        // below shows the client started only once.
        SwingUtilities.invokeAndWait(() -> tileView.tileController().action(data));
        TestSupport.settle();
        assertEquals("url=" + mBase + "/", Files.readString(received.toPath()).trim());
    }

    @Test
    void urlOnlyLinkShowsThePageAndStartsTheClientWithAFollowedAbalink() throws Exception {
        File received = clientStandIn();
        TileView tileView = TestSupport.showTileView();
        // With the last argument true the action opens the page in a frame titled "URL localhost"
        // instead of starting the client.
        LinkTileData data = TestSupport.addTile(tileView, new LinkTileData("Seite", new URI(mBase + "/page.html"), null, null, true));
        SwingUtilities.invokeAndWait(() -> tileView.tileController().action(data));
        TestSupport.await(() -> pageShowing(frame("URL localhost"), "Seite /page.html") != null);

        // der Benutzer klickt den Link der Seite
        SwingUtilities.invokeAndWait(() -> {
            JEditorPane pane = pageShowing(frame("URL localhost"), "Start");
            HTMLDocument document = (HTMLDocument) pane.getDocument();
            // The page's only anchor, the one to start.abalink.
            HTMLDocument.Iterator anchor = document.getIterator(HTML.Tag.A);
            try {
                // Resolved against the document's base, so the relative href becomes a full URL on
                // this server.
                URL href = new URL(document.getBase(), (String) anchor.getAttributes().getAttribute(HTML.Attribute.HREF));
                // Fires ACTIVATED on the pane directly, as a user's click on the link would,
                // without mouse events.
                pane.fireHyperlinkUpdate(new HyperlinkEvent(pane, HyperlinkEvent.EventType.ACTIVATED, href));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // Following the link must start the client with the served .abalink content and close the
        // frame.
        TestSupport.await(() -> received.isFile() && frame("URL localhost") == null);
        assertEquals("url=https://localhost/portal", Files.readString(received.toPath()).trim());
    }

    @Test
    void accountMenuOfA2018ServerOpensItsAccountPage() throws Exception {
        TileView tileView = TestSupport.showTileView();
        // Server info with a version and the link result type, which the tile's popup needs for
        // the account item.
        ServerInfo serverInfo = new ServerInfo(ServerInfo.ServerLoginResultType.LoginResultTypeLink, Version.parse("2024.00.1234"), LocalDate.now());
        LinkTileData data = TestSupport.addTile(tileView, new LinkTileData("Server", new URI(mBase + "/portal"), null, serverInfo, false));
        TestSupport.settle();

        AtomicReference<JMenuItem> item = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> {
            LinkTile tile = (LinkTile) TestSupport.find(tileView, c -> c instanceof LinkTile && ((LinkTile) c).abstractTileData() == data);
            item.set((JMenuItem) TestSupport.find(tile.createPopupMenu(),
                    c -> c instanceof JMenuItem && NlsMap.getNlsText("ACCOUNT_SETTINGS_OEFFNEN").equals(((JMenuItem) c).getText())));
            // Clicked directly inside invokeAndWait, as this item opens a frame, not a modal
            // dialog.
            item.get().doClick();
        });
        // The frame title is the localized text followed by the host.
        String title = NlsMap.getNlsText("ACCOUNT_EINSTELLUNGEN") + " localhost";
        // The page for /account shows the program built the account URL on the link's server from
        // its /portal URI.
        TestSupport.await(() -> pageShowing(frame(title), "Seite /account") != null);
        // Disposed so the frame does not stay showing.
        SwingUtilities.invokeAndWait(() -> frame(title).dispose());
    }
}
