/*
 * Drives the tile editors through the same Swing calls a user's clicks cause, then checks the tree
 * and the saved tile file. All tests in the class share one tile view and one fresh home
 * directory. Before each test the top level is cleared. A test then opens an editor from a popup
 * menu, types into its text fields by position, presses its Ok button and waits for the hover
 * panel to close. Model and component changes run on the event thread through invokeAndWait, each
 * followed by TestSupport.settle so queued layout work is done before asserting.
 */
package ch.abacus.abaclient.clientmanager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.abacus.abaclient.clientmanager.dialogs.elementeditor.AbstractHoverEditorPanel;
import ch.abacus.abaclient.clientmanager.dialogs.elementeditor.GroupEditor;
import ch.abacus.abaclient.clientmanager.dialogs.elementeditor.LinkEditor;
import ch.abacus.abaclient.clientmanager.header.HeaderMenuIconView;
import ch.abacus.abaclient.clientmanager.tile.TileView;
import ch.abacus.abaclient.clientmanager.tile.fronttiles.EmptyTile;
import ch.abacus.abaclient.clientmanager.tile.fronttiles.LinkIcon;
import ch.abacus.abaclient.clientmanager.tile.fronttiles.LinkTile;
import ch.abacus.abaclient.lib.tree.AbstractTileData;
import ch.abacus.abaclient.lib.tree.GroupTileData;
import ch.abacus.abaclient.lib.tree.LinkTileData;
import ch.abacus.abaclient.lib.tree.ServerInfo;

import java.awt.Color;
import java.awt.Component;
import java.awt.FileDialog;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Jobs 3 to 6: the link and group editors in the hover panel add and edit tiles, and what they do
 * is saved.
 */
class EditorJobsTest {

    /**
     * Home directory the program writes into; saved() reads the tile file under it.
     */
    private static Path sHome;
    private static TileView sView;

    @BeforeAll
    static void start() throws Exception {
        sHome = TestSupport.freshHome();
        sView = TestSupport.showTileView();
    }

    /**
     * Tiles added to this group appear at the top level the view shows.
     */
    private static GroupTileData root() {
        return (GroupTileData) sView.treeModel().parentTile();
    }

    /** Each test starts with an empty top level. */
    @BeforeEach
    void emptyTree() throws Exception {
        // The reset is dispatched right after clearing, in the same event task, so the view
        // rebuilds its cells from the empty model instead of keeping tiles of the previous test.
        SwingUtilities.invokeAndWait(() -> {
            root().childTiles().clear();
            sView.modelChangeEventDispatcher().dispatchReset();
        });
        TestSupport.settle();
    }

    /**
     * Waits until a showing component of the type is inside the view, then searches once more to
     * return it, because await only reports that the condition became true.
     */
    private static <T extends Component> T showing(Class<T> type) throws Exception {
        TestSupport.await(() -> TestSupport.find(sView, c -> type.isInstance(c) && c.isShowing()) != null);
        return type.cast(TestSupport.find(sView, c -> type.isInstance(c) && c.isShowing()));
    }

    /** Clicks a menu item, like the user in the open menu. */
    private static <T extends AbstractHoverEditorPanel<?>> T open(JPopupMenu menu, int item, Class<T> editor) throws Exception {
        // doClick runs the item's action on the event thread as a real click does; the item index
        // picks the menu entry, and the editor it opens is awaited inside the view before
        // settling.
        SwingUtilities.invokeAndWait(() -> ((JMenuItem) menu.getComponent(item)).doClick());
        T shown = showing(editor);
        TestSupport.settle();
        return shown;
    }

    /**
     * Window.getWindows also lists the native file dialog the icon click opens; null until one is
     * showing.
     */
    private static FileDialog fileDialog() {
        for (Window window : Window.getWindows()) {
            if (window instanceof FileDialog && window.isShowing()) {
                return (FileDialog) window;
            }
        }
        return null;
    }

    /**
     * Because add always returns true, the predicate is always false, so find never matches and
     * keeps walking, which collects every text field in visiting order: index 0 is the title,
     * index 1 the URL of a link editor.
     */
    private static List<JTextField> fields(Component editor) {
        List<JTextField> fields = new ArrayList<>();
        TestSupport.find(editor, c -> c instanceof JTextField && !fields.add((JTextField) c));
        return fields;
    }

    /**
     * Found by its label text, so the lookup depends on the button caption staying "Ok".
     */
    private static JButton ok(Component editor) {
        return (JButton) TestSupport.find(editor, c -> c instanceof JButton && "Ok".equals(((JButton) c).getText()));
    }

    /** Types the texts into the title and, if given, the URL field; returns whether OK is enabled. */
    private static boolean type(Component editor, String title, String url) throws Exception {
        // A one-element array lets the event-thread lambda hand the button state back to the test
        // thread.
        boolean[] enabled = new boolean[1];
        SwingUtilities.invokeAndWait(() -> {
            fields(editor).get(0).setText(title);
            // Group editors have only the title field, so callers pass null to skip index 1.
            if (url != null) {
                fields(editor).get(1).setText(url);
            }
            // Read in the same task right after typing, so any enabling done synchronously by the
            // text changes is seen.
            enabled[0] = ok(editor).isEnabled();
        });
        return enabled[0];
    }

    private static void pressOk(Component editor) throws Exception {
        SwingUtilities.invokeAndWait(() -> ok(editor).doClick());
        // The hover panel closing marks the editor as finished, so the caller can then inspect the
        // tree and the saved file.
        TestSupport.await(() -> !sView.hoverController().hoverIsShown());
        TestSupport.settle();
    }

    /**
     * Names are compared exactly, so case matters; the first matching top-level tile wins.
     */
    private static AbstractTileData child(String name) {
        for (AbstractTileData tile : root().childTiles()) {
            if (name.equals(tile.name())) {
                return tile;
            }
        }
        return null;
    }

    /**
     * Tests only look for a substring in this text, not at its structure.
     */
    private static String saved() throws Exception {
        return Files.readString(sHome.resolve(".abalaunch/clientmanager.json"));
    }

    /**
     * Puts a link at cell 0,0 of the top level without the editors, then resets the view so its
     * tile shows.
     */
    private static LinkTileData putLink(String name, String uri) throws Exception {
        LinkTileData link = new LinkTileData(name, URI.create(uri));
        SwingUtilities.invokeAndWait(() -> {
            link.setCoordinates(new Point(0, 0));
            root().addChildren(link, true);
            sView.modelChangeEventDispatcher().dispatchReset();
        });
        TestSupport.settle();
        return link;
    }

    @Test
    void plusMenuAddsALinkAtAFreePlaceSavesAndProbesIt() throws Exception {
        putLink("First", "http://localhost:1/a");
        LinkEditor editor = open(HeaderMenuIconView.getNewActionPopUp(sView.hoverController()), 0, LinkEditor.class);
        assertFalse(ok(editor).isEnabled());
        // An empty title keeps Ok disabled, two letters are enough, and a URL with a space is
        // refused even with a valid title.
        assertFalse(type(editor, "", "localhost:1/portal"));
        assertTrue(type(editor, "ab", "localhost:1/portal"));
        assertFalse(type(editor, "abc", "localhost:1/a b"));
        assertTrue(type(editor, "abc", "localhost:1/portal"));
        pressOk(editor);

        LinkTileData link = (LinkTileData) child("abc");
        // The URL typed without a scheme was stored with https added, and the tile took cell 1,0
        // because putLink already used 0,0.
        assertEquals(URI.create("https://localhost:1/portal"), link.URI());
        assertEquals(new Point(1, 0), link.coordinates());
        assertFalse(link.isURLOnly());
        assertTrue(saved().contains("https://localhost:1/portal"));
        // The tile must show in the grid, and hasServerInfos turning true shows the new link was
        // probed.
        showing(LinkTile.class);
        TestSupport.await(link::hasServerInfos);
    }

    @Test
    void plusMenuAddsAUrlLinkWithTheGlobe() throws Exception {
        // Item 1 of the same popup creates a URL-only link; the typed http scheme is kept and the
        // icon name is the default globe one.
        LinkEditor editor = open(HeaderMenuIconView.getNewActionPopUp(sView.hoverController()), 1, LinkEditor.class);
        assertTrue(type(editor, "Web", "http://localhost:1/web"));
        pressOk(editor);

        LinkTileData link = (LinkTileData) child("Web");
        assertTrue(link.isURLOnly());
        assertEquals("DEFAULT_ICON_URL", link.iconName());
        assertTrue(saved().contains("http://localhost:1/web"));
    }

    @Test
    void emptyCellMenuAddsAnEmptyGroup() throws Exception {
        // Item 2 of an empty cell's popup opens the group editor, which has a single title field.
        GroupEditor editor = open(showing(EmptyTile.class).createPopupMenu(), 2, GroupEditor.class);
        assertEquals(1, fields(editor).size());
        assertTrue(type(editor, "Team", null));
        pressOk(editor);

        GroupTileData group = (GroupTileData) child("Team");
        assertTrue(group.childTiles().isEmpty());
        // The quotes check that the title occurs as a JSON string in the saved file.
        assertTrue(saved().contains("\"Team\""));
    }

    @Test
    void linkMenuEditsTitleUrlColourAndIconDropsTheOldCacheAndProbesAgain() throws Exception {
        // The link starts with a server info and a cache folder for localhost port 7, so the end
        // of the test can see both dropped once the URL changes.
        LinkTileData link = putLink("Old", "http://localhost:7/portal");
        link.setServerInfo(new ServerInfo(ServerInfo.ServerLoginResultType.LoginResultTypeLink, null, null));
        Path cache = Files.createDirectories(sHome.resolve(".abalaunch/cache/localhost_7/jars"));
        LinkEditor editor = open(showing(LinkTile.class).createPopupMenu(), 0, LinkEditor.class);
        // The editor opens filled with the link's values, and Ok stays disabled until something is
        // changed.
        assertEquals("Old", fields(editor).get(0).getText());
        assertFalse(ok(editor).isEnabled());

        type(editor, "New", "http://localhost:8/portal");
        // the user clicks the third colour of the upper row
        SwingUtilities.invokeAndWait(() -> {
            Component colours = editor.getIconColorPart().colorPart();
            // The click point is a fraction of the part's size, so it hits the same swatch however
            // big the layout made it; integer division rounds down, e.g. a width of 160 gives x =
            // 60.
            int x = colours.getWidth() * 3 / 8;
            colours.dispatchEvent(new MouseEvent(colours, MouseEvent.MOUSE_CLICKED, 0, 0, x, colours.getHeight() / 3, 1, false, MouseEvent.BUTTON1));
        });
        // the user picks an icon file in the file dialog
        Path png = sHome.resolve("logo.png");
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png.toFile());
        // invokeLater, not invokeAndWait: the click opens a modal file dialog that blocks its
        // event task until the dialog closes, so the test thread must stay free to close it.
        SwingUtilities.invokeLater(() -> {
            Component icon = TestSupport.find(editor.getIconPart(), c -> c instanceof LinkIcon);
            icon.dispatchEvent(new MouseEvent(icon, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false, MouseEvent.BUTTON1));
        });
        TestSupport.await(() -> fileDialog() != null);
        // named from the working directory, where the dialog starts with or without GTK
        SwingUtilities.invokeAndWait(() -> {
            FileDialog dialog = fileDialog();
            dialog.setDirectory(System.getProperty("user.dir"));
            dialog.setFile(Path.of(System.getProperty("user.dir")).relativize(png).toString());
            // Hiding the dialog ends its modal loop, so the blocked click handler goes on; the
            // await below shows the picked file became an icon name with the acm_icon_ prefix.
            dialog.setVisible(false);
        });
        TestSupport.await(() -> editor.getIconPart().iconName().startsWith("acm_icon_"));
        pressOk(editor);

        // After Ok the icon file exists in the icons folder under the name the link now carries.
        assertTrue(Files.isRegularFile(sHome.resolve(".abalaunch/icons/" + link.iconName())));
        assertEquals("New", link.name());
        assertEquals(URI.create("http://localhost:8/portal"), link.URI());
        assertEquals(Color.decode("#f03e3e"), link.color());
        // The whole host folder of the old URL is gone, not just its jars subfolder.
        assertFalse(Files.exists(cache.getParent()));
        assertTrue(saved().contains("http://localhost:8/portal"));
        // A fresh probe of the new URL fills the server infos again and reports the host as not
        // reachable.
        TestSupport.await(() -> link.hasServerInfos() && !link.isReachable());
    }
}
