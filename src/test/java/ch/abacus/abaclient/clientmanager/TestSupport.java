package ch.abacus.abaclient.clientmanager;

import ch.abacus.abaclient.clientmanager.general.GlobalAbaClientManager;
import ch.abacus.abaclient.clientmanager.header.HeaderView;
import ch.abacus.abaclient.clientmanager.tile.TileView;
import ch.abacus.abaclient.lib.tree.AbstractTileData;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * Test helpers: a fresh home folder, the main view as the program joins it, waiting for the event
 * thread, and a user's answer to a dialog. Each test class runs in its own JVM (see pom.xml).
 */
public final class TestSupport {

    private TestSupport() {
    }

    /** Points user.home at a new folder under target, before the program reads its settings. */
    public static Path freshHome() throws Exception {
        Files.createDirectories(Path.of("target"));
        Path home = Files.createTempDirectory(Path.of("target").toAbsolutePath(), "home");
        System.setProperty("user.home", home.toString());
        return home;
    }

    /** Builds the main window's parts as AbaClientManager does, shown at 1000x800. */
    public static TileView showTileView() throws Exception {
        AtomicReference<TileView> view = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> {
            JFrame frame = new JFrame("test");
            frame.setLayout(new BorderLayout());
            TileView tileView = new TileView(GlobalAbaClientManager.getInstance());
            HeaderView headerView = new HeaderView(tileView);
            frame.add(headerView, BorderLayout.NORTH);
            frame.add(tileView, BorderLayout.CENTER);
            tileView.registerHeaderView(headerView);
            tileView.setParentFrame(frame);
            frame.setSize(1000, 800);
            frame.setVisible(true);
            view.set(tileView);
        });
        settle();
        return view.get();
    }

    /** Puts the tile at the first free place of the view's current level and shows it. */
    public static <T extends AbstractTileData> T addTile(TileView tileView, T tile) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            AbstractTileData parent = tileView.treeModel().parentTile();
            tile.setCoordinates(parent.getEmptyPlace(3));
            parent.addChildren(tile, true);
            tileView.modelChangeEventDispatcher().dispatchReset();
        });
        settle();
        return tile;
    }

    /** Lets the chains of invokeLater calls run out. */
    public static void settle() throws Exception {
        for (int i = 0; i < 10; i++) {
            Thread.sleep(30);
            SwingUtilities.invokeAndWait(() -> { });
        }
    }

    /** Waits up to 10 s for the condition, checked on the event thread. */
    public static void await(BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + 10_000;
        boolean[] ok = new boolean[1];
        while (System.currentTimeMillis() < end) {
            SwingUtilities.invokeAndWait(() -> ok[0] = condition.getAsBoolean());
            if (ok[0]) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("condition not met in time");
    }

    /** Clicks the button with the given text in the next window that shows one, like a user. */
    public static Thread answerDialog(String buttonText) {
        Thread thread = new Thread(() -> {
            long end = System.currentTimeMillis() + 10_000;
            while (System.currentTimeMillis() < end) {
                for (Window window : Window.getWindows()) {
                    AbstractButton button = window.isShowing()
                            ? (AbstractButton) find(window, c -> c instanceof AbstractButton && buttonText.equals(((AbstractButton) c).getText()))
                            : null;
                    if (button != null) {
                        SwingUtilities.invokeLater(button::doClick);
                        return;
                    }
                }
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    return;
                }
            }
        });
        thread.start();
        return thread;
    }

    /** The first component below the root that matches. */
    public static Component find(Component root, Predicate<Component> match) {
        if (match.test(root)) {
            return root;
        }
        if (root instanceof Container) {
            for (Component child : ((Container) root).getComponents()) {
                Component found = find(child, match);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
