/*
 * Starts the desktop manager. main takes the shared GlobalAbaClientManager singleton, initialises
 * it and cleans up files on the calling thread, then queues the building of the UI on the Swing
 * event thread. createAndShowUI builds one frame around a single TileView, with a header above it
 * and a status bar below, and both of those are given that TileView. It restores the stored window
 * bounds or centres the window, and it may start an update check. Closing the window writes the
 * frame bounds into the manager settings and saves them before the process exits.
 */
package ch.abacus.abaclient.clientmanager;

import ch.abacus.abaclient.clientmanager.general.GlobalAbaClientManager;
import ch.abacus.abaclient.clientmanager.header.HeaderView;
import ch.abacus.abaclient.clientmanager.header.StatusBar;
import ch.abacus.abaclient.clientmanager.tile.TileView;
import ch.abacus.abaclient.lib.InitHelper;
import ch.abacus.abaclient.lib.ViewHelper;
import ch.abacus.abaclient.lib.clean.FileCleaner;
import ch.abacus.abaclient.lib.update.AbaClientUpdater;
import ch.abacus.abaclient.lib.view.ThemeManager;
import ch.abacus.abaclient.lib.view.ViewTools;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.annotation.Nonnull;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.KeyStroke;
import javax.swing.UIManager;

public class AbaClientManager {

    /**
     * Only the UI work is passed to invokeLater, because Swing components must be created on the
     * event dispatch thread; initialisation and cleanup finish before it runs.
     */
    public static void main(String[] args) {
        // Create the AbaClientManager instance
        final GlobalAbaClientManager globalAbaClient = GlobalAbaClientManager.getInstance();

        // Initialize the GlobalAbaClientManager
        InitHelper.init(globalAbaClient);

        // Clean up files
        FileCleaner.doClean(globalAbaClient);

        // Create and show the User Interface
        EventQueue.invokeLater(() -> createAndShowUI(globalAbaClient));
    }

    /**
     * This changes the look-and-feel default, so it only affects panels created or updated
     * afterwards; that is why createAndShowUI calls it before building any component.
     */
    private static void initColors() {
        UIManager.getLookAndFeelDefaults().put("Panel.background", ThemeManager.BACKGROUND_COLOR_GRAY);
    }

    private static void createAndShowUI(GlobalAbaClientManager globalAbaClient) {
        initColors();
        final JFrame frame = new JFrame("AbaClient Manager");
        frame.setLayout(new BorderLayout());

        // create the TileView
        final TileView tileView = new TileView(globalAbaClient);
        tileView.setBackground(ThemeManager.BACKGROUND_COLOR_GRAY);
        // Opacity is needed for the gray background to actually be painted.
        tileView.setOpaque(true);

        // catch ESC-Key in whole window and forward it to the TileView
        frame.getRootPane().registerKeyboardAction(e -> tileView.escAction(),
                KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
                JComponent.WHEN_IN_FOCUSED_WINDOW);

        // create header view
        final HeaderView headerView = new HeaderView(tileView);
        // The header gets the TileView in its constructor, and registerHeaderView below links the
        // other direction, so the two hold references to each other.
        frame.add(headerView, BorderLayout.NORTH);

        // create tile view
        frame.add(tileView, BorderLayout.CENTER);

        final StatusBar statusBar = new StatusBar(tileView);
        frame.add(statusBar, BorderLayout.SOUTH);

        // register the HeaderView in the TileView
        tileView.registerHeaderView(headerView);
        // let the client manager known the frame of the client
        tileView.setParentFrame(frame);

        // set icon
        ViewHelper.setIconToFrame(frame);

        // set min size
        final Dimension minimumSize = new Dimension(700, 500);
        frame.setMinimumSize(minimumSize);
        // This size is used in two cases: as the preferred size when no bounds are stored, and as
        // the size for centring when the stored bounds cannot be used.
        final Dimension preferedSize = new Dimension(1060, 820);

        // Set the size and position of the window
        final Rectangle bounds = globalAbaClient.getAbaClientManagerSettings().getManagerBounds();
        // With no stored bounds, pack() below sizes the window to 1060x820; with stored bounds,
        // pack uses the content sizes and setBounds then replaces them.
        if (bounds == null) {
            frame.setPreferredSize(preferedSize);
        }

        // action on close (frame)
        frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        // Because of DO_NOTHING_ON_CLOSE, Swing does not dispose the frame on its own. This
        // listener saves the bounds first and then ends the JVM.
        frame.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent windowEvent) {
                doCloseAbaClientManager(globalAbaClient, frame);
                System.exit(0);
            }
        });
        // pack() has to come before setBounds, or it would overwrite the restored size.
        frame.pack();
        // Set the size and position of the window to the stored settings
        if (bounds != null && ViewTools.rectIsVisible(bounds)) {
            // Stored bounds are applied only if ViewTools.rectIsVisible accepts them; otherwise
            // the frame is centred at the preferred size.
            frame.setBounds(bounds);
        } else {
            ViewTools.moveFrameToMiddle(frame, preferedSize);
        }
        frame.setVisible(true);
        frame.getRootPane().requestFocus();

        // Check for an update while starting
        if (globalAbaClient.getAbaClientSettings().isAutoUpdate()) {
            // On start, checkForUpdate gets isProgrammStart true, so no "no updates" message
            // appears. Its close function saves the settings and exits without storing the current
            // frame bounds.
            checkForUpdate(globalAbaClient, () -> closeAbaClientManager(globalAbaClient), true);
        }

        tileView.tileController().doUpdateAllMaintenanceInfos();
    }

    /**
     * This only stores and saves the bounds; the caller is responsible for exiting.
     */
    private static void doCloseAbaClientManager(GlobalAbaClientManager globalAbaClient, @Nonnull JFrame frame) {
        globalAbaClient.getAbaClientManagerSettings().setManagerBounds(frame.getBounds());
        globalAbaClient.saveAbaClientManagerSettings();
    }

    /**
     * When isProgrammStart is false, as for a manual check from the settings dialog, the updater
     * gets the showNoUpdatesAvaible callback; at startup it gets null. The same negated flag also
     * goes to startUpdateProcess.
     */
    public static void checkForUpdate(GlobalAbaClientManager globalAbaClient, Runnable closeFunction, boolean isProgrammStart) {
        AbaClientUpdater abaClientUpdater = new AbaClientUpdater(globalAbaClient, closeFunction,
                //showNoUpdatesAvaible only if not a program start
                !isProgrammStart ? AbaClientUpdater::showNoUpdatesAvaible : null, false);
        abaClientUpdater.startUpdateProcess(!isProgrammStart);
    }

    /**
     * This saves the settings as they stand and ends the JVM with status 0.
     */
    public static void closeAbaClientManager(GlobalAbaClientManager globalAbaClient) {
        globalAbaClient.saveAbaClientManagerSettings();
        System.exit(0);
    }
}
