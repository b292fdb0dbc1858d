/*
 * Checks how the tile grid moves between groups, follows arrow keys, searches and resizes, by
 * firing the events and key bindings the view reacts to and reading back what the grid and the
 * path bar show. One view is created for the class. Each test first calls fill, which replaces the
 * top level and resets the navigator. Most actions go through invokeAndWait followed by
 * TestSupport.settle, so assertions see the finished layout. Cells are found by the coordinates of
 * their back panels, and the path is read from the breadcrumb components in order.
 */
package ch.abacus.abaclient.clientmanager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import ch.abacus.abaclient.clientmanager.general.GlobalAbaClientManager;
import ch.abacus.abaclient.clientmanager.header.StatusBar;
import ch.abacus.abaclient.clientmanager.models.SearchTileModel;
import ch.abacus.abaclient.clientmanager.path.PathPanel;
import ch.abacus.abaclient.clientmanager.path.PathParentTilePanel;
import ch.abacus.abaclient.clientmanager.tile.TileNavigator;
import ch.abacus.abaclient.clientmanager.tile.TileView;
import ch.abacus.abaclient.clientmanager.tile.ViewBackPanel;
import ch.abacus.abaclient.clientmanager.tile.fronttiles.AbstractViewFrontPanel;
import ch.abacus.abaclient.clientmanager.tile.fronttiles.EmptyTile;
import ch.abacus.abaclient.lib.settings.TileSize;
import ch.abacus.abaclient.lib.tree.AbstractTileData;
import ch.abacus.abaclient.lib.tree.GroupTileData;
import ch.abacus.abaclient.lib.tree.LinkTileData;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Jobs 9, 11, 13 and 14: opening groups and going back, the arrow keys, search and the tile size,
 * with the selection rules of TileNavigator and the grid of the search results. The static helpers
 * are shared with DragDropJobsTest.
 */
class NavigationJobsTest {

    /**
     * Not private, since the static helpers below read it.
     */
    static TileView view;

    @BeforeAll
    static void start() throws Exception {
        TestSupport.freshHome();
        view = TestSupport.showTileView();
    }

    /**
     * Every link made here points at the same local address; only the name and the cell differ.
     */
    static LinkTileData link(String name, int x, int y) {
        LinkTileData link = new LinkTileData(name, URI.create("http://localhost:9"));
        link.setCoordinates(new Point(x, y));
        return link;
    }

    /**
     * Every group gets the same colour and no icon name; children keep their own coordinates
     * inside the group and are added in argument order.
     */
    static GroupTileData group(String name, int x, int y, AbstractTileData... children) {
        GroupTileData group = new GroupTileData(name, Color.RED, null);
        group.setCoordinates(new Point(x, y));
        for (AbstractTileData child : children) {
            group.addChildren(child, true);
        }
        return group;
    }

    /**
     * The root held by the global settings, which fill also hands to the view as the shown parent.
     */
    static GroupTileData root() {
        return GlobalAbaClientManager.getInstance().getAbaClientManagerSettings().getRootTile();
    }

    /** The top level holds just these tiles and is shown, nothing selected. */
    static void fill(AbstractTileData... tiles) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            root().childTiles().clear();
            for (AbstractTileData tile : tiles) {
                root().addChildren(tile, true);
            }
            // Reset before showing the new parent, so no selection carries over from the previous
            // test.
            view.tileController().tileNavigator().resetCurrentPoint();
            view.tileController().setParentForModel(root());
        });
        TestSupport.settle();
    }

    static void run(Runnable runnable) throws Exception {
        SwingUtilities.invokeAndWait(runnable);
        TestSupport.settle();
    }

    /** Fires the view's key binding for the key stroke, as a key press does. */
    static void key(String stroke) throws Exception {
        // The stroke is mapped through the window-wide input map to its action key, and that
        // action is run directly, without needing keyboard focus.
        SwingUtilities.invokeAndWait(() -> view.getActionMap()
                .get(view.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).get(KeyStroke.getKeyStroke(stroke)))
                .actionPerformed(null));
    }

    /** The front panel the grid shows at the cell. */
    static AbstractViewFrontPanel cell(int x, int y) {
        // Each grid cell is a back panel keyed by its coordinates, whose first child is the front
        // panel of that cell.
        ViewBackPanel back = (ViewBackPanel) TestSupport.find(view,
                c -> c instanceof ViewBackPanel && ((ViewBackPanel) c).coordinates().equals(new Point(x, y)));
        return (AbstractViewFrontPanel) back.getComponent(0);
    }

    /** The tile the grid shows at the cell, null for an empty cell. */
    static AbstractTileData at(int x, int y) {
        AbstractViewFrontPanel panel = cell(x, y);
        // Empty cells still hold a panel, an EmptyTile, so that type is mapped to null.
        return panel instanceof EmptyTile ? null : panel.abstractTileData();
    }

    static List<String> path() {
        List<String> path = new ArrayList<>();
        // Walks the breadcrumb row left to right: group crumbs give their group's name and plain
        // labels give their text.
        for (Component c : ((PathPanel) TestSupport.find(view, c -> c instanceof PathPanel)).flowPanel().getComponents()) {
            if (c instanceof PathParentTilePanel) {
                path.add(((PathParentTilePanel) c).groupTileData().name());
            } else if (c instanceof JLabel) {
                path.add(((JLabel) c).getText());
            }
        }
        return path;
    }

    static Component crumb(String name) {
        return TestSupport.find(view, c -> c instanceof PathParentTilePanel
                && ((PathParentTilePanel) c).groupTileData().name().equals(name));
    }

    static Point center(Component c) {
        // The component must be showing, otherwise getLocationOnScreen throws.
        Point p = c.getLocationOnScreen();
        p.translate(c.getWidth() / 2, c.getHeight() / 2);
        return p;
    }

    /** A left mouse event at the screen point, as the view receives it. */
    static void mouse(int id, Point screen) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            // Copied because convertPointFromScreen changes its argument in place; the event then
            // carries both view-relative and screen coordinates.
            Point p = new Point(screen);
            SwingUtilities.convertPointFromScreen(p, view);
            view.dispatchEvent(new MouseEvent(view, id, System.currentTimeMillis(), 0, p.x, p.y, screen.x, screen.y,
                    1, false, MouseEvent.BUTTON1));
        });
    }

    static void click(Component c) throws Exception {
        Point p = center(c);
        // Only a press and a release are sent, with no MOUSE_CLICKED event, and the tests below
        // rely on that pair opening a group.
        mouse(MouseEvent.MOUSE_PRESSED, p);
        mouse(MouseEvent.MOUSE_RELEASED, p);
        TestSupport.settle();
    }

    @Test
    void clickOpensGroupsBackspaceGoesUpAndEscapeToTheTop() throws Exception {
        GroupTileData c = group("C", 0, 0, link("l", 1, 0));
        GroupTileData a = group("A", 0, 0, group("B", 0, 0, c));
        fill(a);

        // Every group sits at 0,0 of its parent, so three clicks on the same cell open A, then B,
        // then C.
        click(cell(0, 0));
        click(cell(0, 0));
        click(cell(0, 0));
        assertEquals(List.of("Start", "A", "B", "C"), path());
        assertEquals("l", at(1, 0).name());

        // Clicking the A crumb jumps up two levels at once.
        click(crumb("A"));
        assertEquals(List.of("Start", "A"), path());
        click(cell(0, 0));
        click(cell(0, 0));
        // Backspace goes up one level from C to B, where C is shown again at its cell 0,0.
        key("BACK_SPACE");
        TestSupport.settle();
        assertEquals(List.of("Start", "A", "B"), path());
        assertSame(c, at(0, 0));

        // AbaClientManager binds ESC of the whole window to escAction
        run(view::escAction);
        assertEquals(List.of("Start"), path());
        assertSame(a, at(0, 0));
    }

    @Test
    void arrowKeysSelectTheNearestTileAndEnterOpensIt() throws Exception {
        LinkTileData a = link("a", 0, 0);
        GroupTileData g = group("G", 2, 0, link("in", 0, 0));
        fill(a, g, link("b", 1, 1));

        // With nothing selected, DOWN selects a at 0,0; RIGHT then picks G at 2,0 on the same row,
        // skipping the empty 1,0, rather than b at 1,1.
        key("DOWN");
        assertSame(a, view.currentSelectedTile());
        key("RIGHT");
        assertSame(g, view.currentSelectedTile());
        key("ENTER");
        TestSupport.settle();
        assertEquals(List.of("Start", "G"), path());
    }

    @Test
    void navigatorCrossesGapsAndStaysAtTheEdges() throws Exception {
        // . a . d
        // . b . .
        // . . . e
        fill(link("a", 1, 0), link("d", 3, 0), link("b", 1, 1), link("e", 3, 2));
        // Each step is key=x,y, the navigator's point expected after that key. LEFT and UP leave
        // -1,-1; DOWN lands on a at 1,0; RIGHT crosses the gap to d and stays at the edge; DOWN
        // from d takes b at 1,1, then e at 3,2, the last row; UP climbs back; LEFT from 1,0 stays
        // because column 0 is empty.
        for (String step : ("LEFT=-1,-1 UP=-1,-1 DOWN=1,0 RIGHT=3,0 RIGHT=3,0 DOWN=1,1 DOWN=3,2 DOWN=3,2 UP=1,1"
                + " UP=1,0 UP=1,0 LEFT=1,0").split(" ")) {
            // Splitting on = and , gives the key name and the two coordinates; the whole step text
            // is the assertion message.
            String[] s = step.split("[=,]");
            key(s[0]);
            assertEquals(new Point(Integer.parseInt(s[1]), Integer.parseInt(s[2])),
                    view.tileController().tileNavigator().currentPoint(), step);
        }
    }

    @Test
    void searchShowsMatchesOfTheWholeTreeUntilTheFieldIsEmpty() throws Exception {
        // "alp" matches both Alpha and alphabet, so case is ignored, and the search reaches into
        // the Servers group.
        LinkTileData alpha = link("Alpha", 0, 0);
        LinkTileData alphabet = link("alphabet", 0, 0);
        LinkTileData beta = link("Beta", 2, 0);
        fill(alpha, group("Servers", 1, 0, alphabet), beta);
        // The first text field in the frame is the search field.
        JTextField field = (JTextField) TestSupport.find(view.parentFrame(), c -> c instanceof JTextField);

        run(() -> field.setText("alp"));
        assertEquals(List.of("Suche"), path());
        // Matches are laid out from 0,0 in tree order, not at their own cells: alphabet shows at
        // 1,0 although it sits at 0,0 inside its group.
        assertSame(alpha, at(0, 0));
        assertSame(alphabet, at(1, 0));
        assertNull(at(2, 0));

        // ctrl N in search mode: a message, no editor, no tile
        Thread answer = TestSupport.answerDialog(UIManager.getString("OptionPane.okButtonText"));
        key("control N");
        answer.join();
        TestSupport.settle();
        assertFalse(view.hoverController().hoverIsShown());
        // Still three top-level tiles: Alpha, the group and Beta.
        assertEquals(3, root().childTiles().size());

        // Emptying the field ends search mode and shows the top level again, with Beta back at its
        // own cell 2,0.
        run(() -> field.setText(""));
        assertEquals(List.of("Start"), path());
        assertSame(beta, at(2, 0));
    }

    @Test
    void searchGridFillsRowsOfTheViewsColumnCount() throws Exception {
        // One full row of "ab" links plus a "b" on the next row. With, say, 5 columns, "a" matches
        // 5 tiles (1 row) and "b" matches 6, which wrap so the sixth sits at 0,1 and 1,1 is empty.
        int columns = view.columnCount();
        List<AbstractTileData> tiles = new ArrayList<>();
        for (int i = 0; i < columns; i++) {
            tiles.add(link("ab", i, 0));
        }
        tiles.add(link("b", 0, 1));
        fill(tiles.toArray(new AbstractTileData[0]));
        SearchTileModel model = view.searchModel();

        model.searchString("z");
        assertEquals(0, model.rowCount());
        model.searchString("a");
        assertEquals(1, model.rowCount());
        model.searchString("b");
        assertEquals(2, model.rowCount());
        assertEquals(columns, model.columnCount());
        assertSame(tiles.get(columns - 1), model.tileData(new Point(columns - 1, 0)));
        assertSame(tiles.get(columns), model.tileData(new Point(0, 1)));
        assertNull(model.tileData(new Point(1, 1)));
        // asked by the navigator when UP finds no row above
        assertNull(model.tileData(TileNavigator.INVALID_POINT));
    }

    @Test
    void sliderSetsTheTileSize() throws Exception {
        LinkTileData shortHost = new LinkTileData("s", URI.create("http://mmm:9"));
        shortHost.setCoordinates(new Point(1, 0));
        fill(link("a", 0, 0), shortHost);
        // An array, so the slider found on the event thread can be used later from the test
        // thread.
        JSlider[] slider = new JSlider[1];
        run(() -> {
            // A status bar is built for the view and placed at the frame's bottom; validate lays
            // it out so the slider can be found and used.
            StatusBar statusBar = new StatusBar(view);
            view.parentFrame().add(statusBar, BorderLayout.SOUTH);
            view.parentFrame().validate();
            slider[0] = (JSlider) TestSupport.find(statusBar, c -> c instanceof JSlider);
        });

        // Slider value 0 selects the smallest size: the front panel is 210 by 160 and its back
        // panel 220 by 170, 10 pixels larger each way.
        run(() -> slider[0].setValue(0));
        assertEquals(TileSize.Smal, GlobalAbaClientManager.getInstance().getAbaClientManagerSettings().getTileSize());
        assertEquals(new Dimension(210, 160), cell(0, 0).getSize());
        assertEquals(new Dimension(220, 170), cell(0, 0).getParent().getSize());
        // a host too short to be shortened stays as it is, however often the small tile is resized
        run(() -> cell(1, 0).dispatchEvent(new ComponentEvent(cell(1, 0), ComponentEvent.COMPONENT_RESIZED)));
        assertNotNull(TestSupport.find(cell(1, 0), c -> c instanceof JLabel && "mmm".equals(((JLabel) c).getText())));
    }
}
