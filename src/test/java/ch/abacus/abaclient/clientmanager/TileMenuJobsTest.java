/*
 * Drives the popup menus of tiles in one shared main view, clicking items as a user would and
 * answering the dialogs they open from a separate thread. The home folder and view are built once
 * for the class; before each test the top level is emptied and the controller put back into
 * default mode, so tests share the frame but not tiles. Helpers add tiles through the group's own
 * placement plus a reset dispatch, find a tile's front panel by identity of its data, and wait on
 * the event thread for dialogs, file choosers or tree changes. Only then are the model, the saved
 * settings file and the cache folder checked.
 */
package ch.abacus.abaclient.clientmanager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.abacus.abaclient.clientmanager.dialogs.HoverUncriticalError;
import ch.abacus.abaclient.clientmanager.tile.AbstractTileController;
import ch.abacus.abaclient.clientmanager.tile.TileView;
import ch.abacus.abaclient.clientmanager.tile.fronttiles.AbstractViewFrontPanel;
import ch.abacus.abaclient.clientmanager.tile.fronttiles.LinkTile;
import ch.abacus.abaclient.clientmanager.tile.fronttiles.PopupableTile;
import ch.abacus.abaclient.lib.nls.NlsMap;
import ch.abacus.abaclient.lib.tree.AbstractTileData;
import ch.abacus.abaclient.lib.tree.GroupTileData;
import ch.abacus.abaclient.lib.tree.LinkTileData;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Point;
import java.awt.Window;
import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Jobs 7, 8, 17 and 24: the tiles' menus delete, copy, export and import tiles; an uncritical
 * error shows in the hover panel.
 */
class TileMenuJobsTest {

    /**
     * Set once for all tests; the saved settings file and the cache folders are resolved against
     * it.
     */
    private static Path sHome;
    /**
     * Static because JUnit creates a new test instance per method, while the frame and view must
     * outlive them.
     */
    private static TileView sView;

    /**
     * freshHome has to run before showTileView, so the view reads and writes its settings in the
     * new folder.
     */
    @BeforeAll
    static void start() throws Exception {
        sHome = TestSupport.freshHome();
        sView = TestSupport.showTileView();
    }

    /**
     * Cast to GroupTileData because the tests add children to it and clear its childTiles.
     */
    private static GroupTileData root() {
        return (GroupTileData) sView.treeModel().parentTile();
    }

    /** Each test starts with an empty top level. */
    @BeforeEach
    void emptyTree() throws Exception {
        // Both steps run on the event thread; the mode reset undoes the search mode left by the
        // hover-error test, where copying is refused.
        SwingUtilities.invokeAndWait(() -> {
            sView.tileController().setMode(AbstractTileController.Mode.DefaultMode);
            // The list is cleared without a reset dispatch; the next put dispatches one, and the
            // shown tiles catch up then.
            root().childTiles().clear();
        });
    }

    /**
     * Works like TestSupport.addTile but for any parent group, so nested subtrees can be built;
     * settle lets the follow-up work of the reset finish before the caller looks.
     */
    private static <T extends AbstractTileData> T put(GroupTileData parent, T tile) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            tile.setCoordinates(parent.getEmptyPlace(3));
            parent.addChildren(tile, true);
            sView.modelChangeEventDispatcher().dispatchReset();
        });
        TestSupport.settle();
        return tile;
    }

    /** Clicks the item of the tile's menu later, as it may open a modal dialog. */
    private static void menu(AbstractTileData tile, String key) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            // The panel is matched by identity of its tile data, so an original and its copy with
            // equal names are told apart.
            PopupableTile front = (PopupableTile) TestSupport.find(sView, c -> c instanceof AbstractViewFrontPanel
                    && c instanceof PopupableTile && ((AbstractViewFrontPanel) c).abstractTileData() == tile);
            // A fresh popup is built but never shown; the item is found by its localized text, so
            // the key must match exactly.
            JMenuItem item = (JMenuItem) TestSupport.find(front.createPopupMenu(),
                    c -> c instanceof JMenuItem && NlsMap.getNlsText(key).equals(((JMenuItem) c).getText()));
            // Queued with invokeLater, because a modal dialog opened by the item would block
            // inside invokeAndWait and the test thread would never get back.
            SwingUtilities.invokeLater(item::doClick);
        });
    }

    /** Waits for the dialog with the title and presses the button. */
    private static void answer(String titleKey, String buttonKey) throws Exception {
        // Waiting for the titled dialog first keeps answerDialog from clicking a button of the
        // same text in another window.
        TestSupport.await(() -> {
            for (Window window : Window.getWindows()) {
                if (window.isShowing() && window instanceof Dialog && NlsMap.getNlsText(titleKey).equals(((Dialog) window).getTitle())) {
                    return true;
                }
            }
            return false;
        });
        // UIManager supplies the button texts that JOptionPane uses; join makes sure the click is
        // queued before settle drains the queue.
        TestSupport.answerDialog(UIManager.getString(buttonKey)).join();
        TestSupport.settle();
    }

    /**
     * Returns null until some showing window holds a JFileChooser, which makes it usable as an
     * await condition.
     */
    private static JFileChooser chooser() {
        for (Window window : Window.getWindows()) {
            JFileChooser chooser = window.isShowing() ? (JFileChooser) TestSupport.find(window, c -> c instanceof JFileChooser) : null;
            if (chooser != null) {
                return chooser;
            }
        }
        return null;
    }

    private static void choose(AbstractTileData tile, String key, File file) throws Exception {
        menu(tile, key);
        TestSupport.await(() -> chooser() != null);
        SwingUtilities.invokeAndWait(() -> {
            // Selecting the file and then approving mimics a user's pick; the chooser is looked up
            // again for each call.
            chooser().setSelectedFile(file);
            chooser().approveSelection();
        });
        TestSupport.settle();
    }

    private static String saved() throws Exception {
        // Throws if the program has not written its settings file yet.
        return Files.readString(sHome.resolve(".abalaunch/clientmanager.json"));
    }

    /**
     * No must leave the group below the root and its link's cache folder in place; Yes must remove
     * the whole subtree, the folder and the inner link from the saved settings.
     */
    @Test
    void groupMenuDeletesTheWholeSubtreeAfterYesOnly() throws Exception {
        GroupTileData group = put(root(), new GroupTileData("Gone", Color.RED, null));
        GroupTileData sub = put(group, new GroupTileData("Sub", Color.RED, null));
        put(sub, new LinkTileData("Inner", URI.create("http://localhost:5/portal")));
        // The folder is named after the inner link's host and port, two levels below the deleted
        // group.
        Path cache = Files.createDirectories(sHome.resolve(".abalaunch/cache/localhost_5"));

        menu(group, "GRUPPE_LOESCHEN");
        answer("FRAGE", "OptionPane.noButtonText");
        assertSame(root(), group.parentTile());
        assertTrue(Files.exists(cache));

        menu(group, "GRUPPE_LOESCHEN");
        answer("FRAGE", "OptionPane.yesButtonText");
        assertTrue(root().childTiles().isEmpty());
        assertFalse(Files.exists(cache));
        assertFalse(saved().contains("Inner"));
    }

    /**
     * The copy keeps name, URI, icon name and color and gets the next free place: with the
     * original placed first, that is (1, 0).
     */
    @Test
    void linkMenuCopiesTheLinkIntoASecondTile() throws Exception {
        LinkTileData link = new LinkTileData("Orig", URI.create("http://localhost:5/portal"), "DEFAULT_ICON_URL", null, false);
        link.setColor(Color.BLUE);
        put(root(), link);

        menu(link, "VERKNUEPFUNG_KOPIEREN");
        // The copy may be added later, so the count is awaited before index 1 is read.
        TestSupport.await(() -> root().childTiles().size() == 2);
        TestSupport.settle();
        LinkTileData copy = (LinkTileData) root().childTiles().get(1);
        assertNotSame(link, copy);
        assertEquals("Orig", copy.name());
        assertEquals(link.URI(), copy.URI());
        assertEquals("DEFAULT_ICON_URL", copy.iconName());
        assertEquals(Color.BLUE, copy.color());
        assertEquals(new Point(1, 0), copy.coordinates());
        // The predicate counts LinkTile components and always returns false, so find walks the
        // whole view; a count of 2 means the copy is shown as well.
        int[] shown = new int[1];
        TestSupport.await(() -> {
            shown[0] = 0;
            TestSupport.find(sView, c -> c instanceof LinkTile && ++shown[0] < 0);
            return shown[0] == 2;
        });
    }

    @Test
    void groupMenuExportsAndImportsAndRefusesEmptyOrBrokenFiles() throws Exception {
        GroupTileData source = put(root(), new GroupTileData("Source", Color.RED, null));
        put(source, new LinkTileData("Exported", URI.create("http://localhost:5/portal")));
        GroupTileData target = put(root(), new GroupTileData("Target", Color.RED, null));
        put(target, new LinkTileData("Old", URI.create("http://localhost:6/portal")));

        // ".json" is appended; a second export to the same file asks first
        choose(source, "GRUPPE_EXPORTIEREN", new File(sHome.toFile(), "group"));
        // The chosen name "group" gets the suffix, so the file to wait for is group.json.
        File json = new File(sHome.toFile(), "group.json");
        TestSupport.await(json::isFile);
        // Renaming in the model makes the second export differ, so the file content proves it was
        // overwritten after Yes.
        source.setName("Renamed");
        choose(source, "GRUPPE_EXPORTIEREN", json);
        answer("FRAGE", "OptionPane.yesButtonText");
        assertTrue(Files.readString(json.toPath()).contains("Renamed"));

        // Import replaces the target's name and children with the file's: "Old" is gone and the
        // imported link's parent is set to target.
        choose(target, "GRUPPE_IMPORTIEREN", json);
        answer("INFORMATION", "OptionPane.okButtonText");
        assertEquals("Renamed", target.name());
        assertEquals(1, target.childTiles().size());
        assertEquals("Exported", target.childTiles().get(0).name());
        assertSame(target, target.childTiles().get(0).parentTile());

        // An empty file and cut-off JSON must each end in the error dialog and leave the target as
        // the earlier import left it.
        for (String content : new String[] {"", "{\"childTiles\": [ broken"}) {
            File bad = Files.writeString(sHome.resolve("bad.json"), content).toFile();
            choose(target, "GRUPPE_IMPORTIEREN", bad);
            answer("FEHLER", "OptionPane.okButtonText");
            assertEquals("Renamed", target.name());
            assertEquals("Exported", target.childTiles().get(0).name());
        }
    }

    @Test
    void anUncriticalErrorShowsInTheHoverPanelUntilClosed() throws Exception {
        LinkTileData link = put(root(), new LinkTileData("Alpha", URI.create("http://localhost:5/portal")));
        // Searching for the tile's name puts the controller into search mode; the next test's
        // setup resets it.
        SwingUtilities.invokeAndWait(() -> sView.tileController().searchTile("Alpha"));
        TestSupport.settle();

        // no new tiles in search mode
        menu(link, "VERKNUEPFUNG_KOPIEREN");
        // Awaits a showing panel, not one merely present, before its text is read.
        TestSupport.await(() -> TestSupport.find(sView, c -> c instanceof HoverUncriticalError && c.isShowing()) != null);
        HoverUncriticalError error = (HoverUncriticalError) TestSupport.find(sView, c -> c instanceof HoverUncriticalError);
        assertEquals(NlsMap.getNlsText("IM_SUCHMODUS_KOENNEN_KEINE_NEUEN_KACHELN_ERZEUGT_WERDEN1"),
                ((JTextArea) TestSupport.find(error, c -> c instanceof JTextArea)).getText());
        // The refused copy adds nothing: still only the original tile.
        assertEquals(1, root().childTiles().size());

        // answerDialog searches every showing window, which includes the main frame holding the
        // hover panel and its close button.
        TestSupport.answerDialog(NlsMap.getNlsText("SCHLIESSEN")).join();
        TestSupport.await(() -> !sView.hoverController().hoverIsShown());
    }
}
