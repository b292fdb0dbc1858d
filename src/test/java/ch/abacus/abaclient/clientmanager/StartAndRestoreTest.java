/*
 * Runs the real main method in this JVM, changes tiles, tile size and window bounds, then closes
 * the window so the program saves, while a security manager turns its exit into an exception. Next
 * it backdates the last cleaning entry in the saved file. The program is then started again in a
 * child JVM with the same home and class path, and that run prints what it restored. The test
 * checks that printout, which icon files were removed, and that the cleaning entry is written
 * again.
 */
package ch.abacus.abaclient.clientmanager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.abacus.abaclient.clientmanager.general.GlobalAbaClientManager;
import ch.abacus.abaclient.clientmanager.header.HeaderView;
import ch.abacus.abaclient.clientmanager.header.StatusBar;
import ch.abacus.abaclient.clientmanager.path.PathPanel;
import ch.abacus.abaclient.clientmanager.tile.TileView;
import ch.abacus.abaclient.lib.tree.GroupTileData;
import ch.abacus.abaclient.lib.tree.LinkTileData;

import java.awt.Color;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.WindowEvent;
import java.io.File;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.Permission;

import javax.swing.JFrame;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * Jobs 1 and 2: the program starts with its whole window and its settings, and what the user had
 * (tiles, tile size, window bounds) comes back at the next start.
 * Icons that no tile uses are cleaned once per interval.
 */
class StartAndRestoreTest {

    /**
     * The main window is recognized by its title among the showing frames.
     */
    private static JFrame mainFrame() {
        for (Frame frame : Frame.getFrames()) {
            if (frame.isShowing() && "AbaClient Manager".equals(frame.getTitle())) {
                return (JFrame) frame;
            }
        }
        return null;
    }

    @Test
    void startShowsTheWindowAndCloseKeepsWhatTheUserHad() throws Exception {
        Path home = TestSupport.freshHome();
        AbaClientManager.main(new String[0]);
        TestSupport.await(() -> mainFrame() != null);
        JFrame frame = mainFrame();
        TestSupport.settle();

        assertNotNull(TestSupport.find(frame, c -> c instanceof HeaderView));
        assertNotNull(TestSupport.find(frame, c -> c instanceof JTextField));
        assertNotNull(TestSupport.find(frame, c -> c instanceof PathPanel));
        assertNotNull(TestSupport.find(frame, c -> c instanceof StatusBar));
        // Both settings files already exist right after start, before anything is changed.
        assertTrue(new File(home.toFile(), ".abalaunch/clientmanager.json").isFile());
        assertTrue(new File(home.toFile(), ".abalaunch/abaclient.json").isFile());

        // an icon the group uses and one no tile uses
        Path icons = Files.createDirectories(home.resolve(".abalaunch/icons"));
        // Two copies of a bundled image; only the first is given to a tile below.
        for (String icon : new String[] {"acm_icon_1.png", "acm_icon_2.png"}) {
            Files.copy(AbaClientManager.class.getResourceAsStream("/ch/abacus/abaclient/icons/globe.png"), icons.resolve(icon));
        }
        TileView tileView = (TileView) TestSupport.find(frame, c -> c instanceof TileView);
        JSlider slider = (JSlider) TestSupport.find(frame, c -> c instanceof JSlider);
        SwingUtilities.invokeAndWait(() -> {
            // Slider value 2 is expected to come back as tile size Large in the next run.
            tileView.addNewLink(new LinkTileData("Server A", URI.create("http://localhost:9")));
            tileView.addNewGroup(new GroupTileData("Group B", Color.RED, "acm_icon_1.png"));
            slider.setValue(2);
            frame.setBounds(new Rectangle(40, 30, 900, 700));
        });
        TestSupport.settle();

        // The close handler reaches System.exit; this manager allows every permission but throws
        // on exit, so the work before the exit call runs while this JVM keeps running the test.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit blocked by the test");
            }
        });
        try {
            SwingUtilities.invokeAndWait(() -> frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING)));
        } catch (java.lang.reflect.InvocationTargetException e) {
            // the blocked System.exit
        } finally {
            // Removed in finally, so nothing after this test runs under the exit-blocking manager.
            System.setSecurityManager(null);
        }

        // the next start is past the cleaning interval
        Path settings = home.resolve(".abalaunch/clientmanager.json");
        // The pattern matches the key with any quoted value, so the rewrite works whatever time
        // the first run stored.
        Files.writeString(settings, Files.readString(settings)
                .replaceAll("\"lastCleaningDoneManager\": \"[^\"]*\"", "\"lastCleaningDoneManager\": \"2000-01-01T00:00\""));

        // the next start, in a JVM of its own, closed as the user does
        Process process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-Duser.home=" + home, "-cp", System.getProperty("java.class.path"), NextStart.class.getName())
                .redirectErrorStream(true).start();
        // Reading the child's merged output to its end waits until the child closes its output,
        // which NextStart's close event brings about.
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // Bounds, top-level tile names in order and tile size must equal what was set before the
        // first close.
        assertTrue(output.contains("bounds=java.awt.Rectangle[x=40,y=30,width=900,height=700]"), output);
        assertTrue(output.contains("tiles=[Server A, Group B]"), output);
        assertTrue(output.contains("size=Large"), output);
        assertTrue(Files.exists(icons.resolve("acm_icon_1.png")));
        // acm_icon_2 is used by no tile and is removed by the cleaning; acm_icon_1 stays because
        // Group B uses it.
        assertFalse(Files.exists(icons.resolve("acm_icon_2.png")));
        assertTrue(Files.readString(home.resolve(".abalaunch/clientmanager.json")).contains("lastCleaningDoneManager"));
    }

    /** Starts the program and prints what it restored. */
    public static class NextStart {
        /**
         * Runs in the child JVM: starts the program, prints the restored state on the event
         * thread, then closes the window from a later event so the program's own close path ends
         * the process.
         */
        public static void main(String[] args) throws Exception {
            AbaClientManager.main(args);
            TestSupport.await(() -> mainFrame() != null);
            TestSupport.settle();
            SwingUtilities.invokeAndWait(() -> {
                JFrame frame = mainFrame();
                TileView tileView = (TileView) TestSupport.find(frame, c -> c instanceof TileView);
                java.util.List<String> names = new java.util.ArrayList<>();
                // Only the top level is listed, in iterator order.
                tileView.treeModel().parentTile().childTilesIterator().forEachRemaining(t -> names.add(t.name()));
                System.out.println("bounds=" + frame.getBounds());
                System.out.println("tiles=" + names);
                System.out.println("size=" + GlobalAbaClientManager.getInstance().getAbaClientManagerSettings().getTileSize());
            });
            SwingUtilities.invokeLater(() -> mainFrame().dispatchEvent(new WindowEvent(mainFrame(), WindowEvent.WINDOW_CLOSING)));
        }
    }
}
