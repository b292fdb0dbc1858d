/*
 * Drives the client manager view with synthetic mouse presses, drags and releases. Each test
 * checks the resulting tile tree both on screen and in the JSON file saved under the user's home
 * directory. Setup, the view and the cell, crumb and fill helpers come from NavigationJobsTest.
 * Each test refills the tree with fill before dragging.
 */
package ch.abacus.abaclient.clientmanager;

import static ch.abacus.abaclient.clientmanager.NavigationJobsTest.at;
import static ch.abacus.abaclient.clientmanager.NavigationJobsTest.cell;
import static ch.abacus.abaclient.clientmanager.NavigationJobsTest.center;
import static ch.abacus.abaclient.clientmanager.NavigationJobsTest.click;
import static ch.abacus.abaclient.clientmanager.NavigationJobsTest.crumb;
import static ch.abacus.abaclient.clientmanager.NavigationJobsTest.fill;
import static ch.abacus.abaclient.clientmanager.NavigationJobsTest.group;
import static ch.abacus.abaclient.clientmanager.NavigationJobsTest.link;
import static ch.abacus.abaclient.clientmanager.NavigationJobsTest.mouse;
import static ch.abacus.abaclient.clientmanager.NavigationJobsTest.root;
import static ch.abacus.abaclient.clientmanager.NavigationJobsTest.run;
import static ch.abacus.abaclient.clientmanager.NavigationJobsTest.view;
import static org.junit.jupiter.api.Assertions.assertEquals;

import ch.abacus.abaclient.clientmanager.dialogs.elementeditor.GroupEditor;
import ch.abacus.abaclient.lib.settings.AbaClientManagerSettings;
import ch.abacus.abaclient.lib.settings.GsonFactory;
import ch.abacus.abaclient.lib.tree.AbstractTileData;
import ch.abacus.abaclient.lib.tree.GroupTileData;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Job 12: dragging a tile with the mouse onto an empty cell, a tile's back, a group, a link or a
 * breadcrumb group; the tree is saved after each drop.
 */
class DragDropJobsTest {

    @BeforeAll
    static void start() throws Exception {
        NavigationJobsTest.start();
    }

    /** The tiles below the group, sorted, as "name x y", groups with their children in brackets. */
    private static String tree(AbstractTileData group) {
        List<String> tiles = new ArrayList<>();
        for (Iterator<AbstractTileData> it = group.childTilesIterator(); it.hasNext(); ) {
            AbstractTileData t = it.next();
            // Name, x and y are joined with no separator, so tile a at x 1, y 0 gives a10. A group
            // appends its own recursively built list, e.g. g20[x00].
            tiles.add(t.name() + t.coordinates().x + t.coordinates().y + (t instanceof GroupTileData ? tree(t) : ""));
        }
        // Natural-order sort, so the string does not depend on the order the children are stored
        // in.
        tiles.sort(null);
        return tiles.toString();
    }

    /** Checks the shown tree, and that it is the saved one. */
    private static void assertTree(String expected) throws Exception {
        assertEquals(expected, tree(root()));
        // Re-reads the saved file and parses it with the application's Gson setup. A drop that
        // changed the view but was not saved fails here.
        String json = Files.readString(Path.of(System.getProperty("user.home"), ".abalaunch", "clientmanager.json"));
        assertEquals(expected, tree(GsonFactory.createAbaClientManagerGson().fromJson(json, AbaClientManagerSettings.class).getRootTile()));
    }

    private static void drag(Component from, Point to) throws Exception {
        // Presses at the source tile's centre, sends one drag event straight to the target, then
        // releases there; no intermediate moves are sent.
        mouse(MouseEvent.MOUSE_PRESSED, center(from));
        mouse(MouseEvent.MOUSE_DRAGGED, to);
        mouse(MouseEvent.MOUSE_RELEASED, to);
        TestSupport.settle();
    }

    @Test
    void dropOnEmptyCellTileBackGroupAndBreadcrumb() throws Exception {
        fill(link("a", 0, 0), link("b", 1, 0), group("g", 2, 0, link("x", 0, 0)));

        // Cell 0,0 dropped on the empty cell 0,1 moves a from a00 to a01.
        drag(cell(0, 0), center(cell(0, 1)));
        assertTree("[a01, b10, g20[x00]]");

        // the back panel's margin around the tile
        Point back = cell(0, 1).getParent().getLocationOnScreen();
        // Two pixels into the back panel lands beside the tile in cell 0,1 rather than on it. b at
        // 1,0 and a at 0,1 swap places.
        back.translate(2, 2);
        drag(cell(1, 0), back);
        assertTree("[a10, b01, g20[x00]]");

        // Dropping a on group g moves it inside, where it keeps its coordinates 1,0.
        drag(cell(1, 0), center(cell(2, 0)));
        assertTree("[b01, g20[a10, x00]]");

        // Opening g shows a in cell 1,0. Dropping it on the Start breadcrumb moves it back to the
        // root, where it lands at 0,0.
        click(cell(2, 0));
        drag(cell(1, 0), center(crumb("Start")));
        assertTree("[a00, b01, g20[x00]]");
    }

    @Test
    void dropAtTheLowerEdgeOfTheScrolledGrid() throws Exception {
        fill(link("a", 0, 5));
        JScrollBar bar = view.backPanelsScrollPane().getVerticalScrollBar();
        run(() -> bar.setValue(bar.getMaximum()));

        // a drop point in the lowest 40 pixels of the grid (the breadcrumb's height)
        Point low = center(cell(1, 5));
        // Moves the point from the cell's centre to 3 pixels above its bottom edge. The drop still
        // counts for cell 1,5, so a ends at a15.
        low.y += cell(1, 5).getHeight() / 2 - 3;
        drag(cell(0, 5), low);
        assertTree("[a15]");

        // a press on the grid's own border below the last row picks no tile
        JScrollPane pane = view.backPanelsScrollPane();
        Point border = pane.getLocationOnScreen();
        // Horizontal middle of the scroll pane, on its last pixel row, below the grid's last row.
        border.translate(pane.getWidth() / 2, pane.getHeight() - 1);
        mouse(MouseEvent.MOUSE_PRESSED, border);
        mouse(MouseEvent.MOUSE_RELEASED, border);
        assertTree("[a15]");
    }

    @Test
    void linkOntoLinkMakesAGroupOfBoth() throws Exception {
        fill(link("a", 1, 0), link("b", 0, 1));

        // Dropping b at 0,1 onto link a at 1,0 opens a GroupEditor instead of moving the tile.
        drag(cell(0, 1), center(cell(1, 0)));
        Component editor = TestSupport.find(view, c -> c instanceof GroupEditor);
        SwingUtilities.invokeAndWait(() -> {
            ((JTextField) TestSupport.find(editor, c -> c instanceof JTextField)).setText("Pair");
            ((AbstractButton) TestSupport.find(editor, c -> c instanceof AbstractButton
                    && "Ok".equals(((AbstractButton) c).getText()))).doClick();
        });
        TestSupport.settle();
        // The new group Pair takes the target cell 1,0; inside it, a sits at 0,0 and b at 1,0.
        assertTree("[Pair10[a00, b10]]");
        assertEquals("Pair", at(1, 0).name());
    }
}
