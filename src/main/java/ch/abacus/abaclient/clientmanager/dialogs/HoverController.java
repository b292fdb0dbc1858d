/*
 * Drives one reusable overlay, a HoverPanel, placed on the TileView, and records in mState which
 * content was requested. Each show method checks, where relevant, for search mode on the calling
 * thread and then queues the rest on the event thread. That queued work sets the state, adds the
 * overlay at the TileView's full size, and puts a new content panel inside. hideHoverPanel removes
 * the overlay, makes the TileView focusable again and resets the state to Inactive. Arrow and
 * Enter keys are passed to the current inside panel. A SwingThreadException from the overlay calls
 * is logged and shown in an exception dialog.
 */
package ch.abacus.abaclient.clientmanager.dialogs;

import ch.abacus.abaclient.clientmanager.AbaClientManager;
import ch.abacus.abaclient.clientmanager.dialogs.elementeditor.GroupEditor;
import ch.abacus.abaclient.clientmanager.dialogs.elementeditor.LinkEditor;
import ch.abacus.abaclient.clientmanager.general.GlobalAbaClientManager;
import ch.abacus.abaclient.clientmanager.tile.AbstractTileController;
import ch.abacus.abaclient.clientmanager.tile.TileView;
import ch.abacus.abaclient.lib.DialogCenter;
import ch.abacus.abaclient.lib.ViewHelper;
import ch.abacus.abaclient.lib.exception.SwingThreadException;
import ch.abacus.abaclient.lib.nls.NlsMap;
import ch.abacus.abaclient.lib.tree.AbstractTileData;
import ch.abacus.abaclient.lib.tree.GroupTileData;
import ch.abacus.abaclient.lib.tree.LinkTileData;
import ch.abacus.abaclient.lib.ui.SettingsPanel;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.swing.JDialog;
import javax.swing.JLayeredPane;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * The {@code HoverController} controls which state of the {@link HoverPanel}
 * should be shown on top the {@link TileView}.
 */
public class HoverController {

    /**
     * mState only changes inside queued event-thread tasks, so hoverIsShown does not reflect a
     * show call until that call's task has run.
     */
    private State mState;

    /**
     * Every value except Inactive counts as "overlay shown"; the specific value records which
     * content was requested.
     */
    private enum State {
        Inactive, // no hoverPanel is currently shown
        ShowingNewLinkPanel,
        ShowingNewGroupPanel,
        ShowingUncriticalError,
        ShowingAbaStartImportPane,
        ShowingUpdateServerInfoView,
    }

    private final TileView mTileView;

    /**
     * One instance is created for the controller's lifetime; each show call replaces its inner
     * panel.
     */
    private final HoverPanel mHoverPanel;

    private static final Logger LOG = Logger.getLogger(HoverController.class.getSimpleName());

    public HoverController(final TileView tileView) {
        mTileView = tileView;
        mState = State.Inactive;
        mHoverPanel = new HoverPanel();
    }

    public boolean hoverIsShown() {
        return mState != State.Inactive;
    }

    /**
     * The overlay is a child of the TileView, so it uses the TileView's size at origin 0,0. For
     * example, a TileView at (0,60) with size 1060x700 gives overlay bounds (0,0,1060,700).
     */
    public void updateSize() {
        final Rectangle bounds = mTileView.getBounds();
        bounds.setRect(0, 0, bounds.width, bounds.height);
        mHoverPanel.setBounds(bounds);
        mHoverPanel.updateUI();
    }

    /**
     * Shows the {@link LinkEditor} in the {@link HoverPanel}.
     */
    public void showLinkEditor() {
        // The defaults are a full editor (not URL-only) with null data.
        showLinkEditor(false, null);
    }

    /**
     * The search-mode check runs right away on the calling thread and shows a dialog when it
     * applies. linkTileData may be null and is passed unchanged to initEditorParts.
     */
    public void showLinkEditor(boolean urlOnly, @Nullable final LinkTileData linkTileData) {
        if (isSearch()) return;
        SwingUtilities.invokeLater(() -> {
            try {
                // The overlay is added first and the editor is placed inside it afterwards;
                // setInsidePanel also moves focus into the editor.
                mState = State.ShowingNewLinkPanel;
                showHoverPanel();
                final LinkEditor linkEditor = new LinkEditor(mTileView, urlOnly);
                linkEditor.initEditorParts(linkTileData);
                mHoverPanel.setInsidePanel(linkEditor);
            } catch (SwingThreadException e) {
                showErrorAndClose(e);
            }
        });
    }

    public void showGroupEditor(@Nullable final GroupTileData groupTileData) {
        showGroupEditor(groupTileData, null);
    }

    /**
     * Child data is applied only when a list is given, and only after initEditorParts has set up
     * the editor.
     */
    public void showGroupEditor(@Nullable final GroupTileData groupTileData, @Nullable final ArrayList<AbstractTileData> listTileData) {
        if (isSearch()) return;
        SwingUtilities.invokeLater(() -> {
            try {
                mState = State.ShowingNewGroupPanel;
                showHoverPanel();
                final GroupEditor groupEditor = new GroupEditor(mTileView);
                groupEditor.initEditorParts(groupTileData);
                if (listTileData != null) {
                    groupEditor.setChildData(listTileData);
                }
                mHoverPanel.setInsidePanel(groupEditor);
            } catch (SwingThreadException e) {
                showErrorAndClose(e);
            }
        });
    }

    /**
     * In SearchMode this shows a modal information dialog and returns true; each caller then
     * returns without opening anything.
     */
    private boolean isSearch() {
        if (mTileView.tileController().mode() == AbstractTileController.Mode.SearchMode) {
            showMessage(
                    NlsMap.getNlsText("INFORMATION"),
                    NlsMap.getNlsText("IM_SUCHMODUS_KOENNEN_KEINE_NEUEN_KACHELN_ERZEUGT_WERDEN"));
            return true;
        }
        return false;
    }

    /**
     * Settings open in a separate dialog owned by the parent frame instead of the overlay, so
     * mState is not changed.
     */
    public void showSettingsPane(Component c) {
        SwingUtilities.invokeLater(() -> {
            final JDialog dialog = new JDialog(mTileView.parentFrame());
            dialog.setTitle("AbaClient Manager");
            final SettingsPanel settingsPanel
                    = new SettingsPanel(GlobalAbaClientManager.getInstance(), dialog::dispose, this::runUpdate, true);
            dialog.setContentPane(settingsPanel);
            // Closing the window through its frame control goes through cancelAction, and the
            // settings panel receives dialog::dispose as its close callback.
            dialog.setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
            dialog.addWindowListener(new WindowAdapter() {
                @Override
                public void windowClosing(WindowEvent windowEvent) {
                    settingsPanel.cancelAction();
                }
            });
            dialog.setMinimumSize(new Dimension(450, 250));
            dialog.setLocationRelativeTo(c);
            dialog.setIconImage(ViewHelper.getIcon());
            dialog.pack();
            dialog.setVisible(true);
        });
    }

    /**
     * This is a manual check (false), so the updater may report that no update exists; its close
     * function saves the settings and exits.
     */
    private void runUpdate() {
        final GlobalAbaClientManager globalAbaClientManager = GlobalAbaClientManager.getInstance();
        AbaClientManager.checkForUpdate(globalAbaClientManager, () -> AbaClientManager.closeAbaClientManager(globalAbaClientManager), false);
    }

    /**
     * There is no search-mode check here, unlike the editors.
     */
    public void showUpdateServerInfosView(Runnable run) {
        SwingUtilities.invokeLater(() -> {
            try {
                mState = State.ShowingUpdateServerInfoView;
                showHoverPanel();
                HoverUpdateServerInfosView updateServerInfosView = new HoverUpdateServerInfosView(mTileView);
                mHoverPanel.setInsidePanel(updateServerInfosView);
                // startCountdown runs the task on the event thread straight away, then hides the
                // overlay 1000 ms later from a timer thread.
                updateServerInfosView.startCountdown(run);
            } catch (SwingThreadException e) {
                showErrorAndClose(e);
            }
        });
    }

    /**
     * Shows the {@link HoverAbaStartImportPanel}; like the editors, not in search mode.
     */
    public void showAbaStartImportPane() {
        if (isSearch()) return;
        SwingUtilities.invokeLater(() -> {
            try {
                mState = State.ShowingAbaStartImportPane;
                showHoverPanel();
                mHoverPanel.setInsidePanel(new HoverAbaStartImportPanel(mTileView));
            } catch (SwingThreadException e) {
                showErrorAndClose(e);
            }
        });
    }

    /**
     * Either argument may be null; HoverUncriticalError then leaves out the matching section.
     */
    public void showUncriticalError(@Nullable String message, @Nullable Exception e) {
        SwingUtilities.invokeLater(() -> {
            try {
                mState = State.ShowingUncriticalError;
                showHoverPanel();
                final HoverUncriticalError uncriticalError = new HoverUncriticalError(mTileView, message, e);
                mHoverPanel.setInsidePanel(uncriticalError);
            } catch (SwingThreadException swingException) {
                showErrorAndClose(swingException);
            }
        });
    }

    /**
     * The dialog is modal and positioned relative to the TileView; the call blocks until the user
     * dismisses it.
     */
    public void showMessage(@Nonnull String title, @Nonnull String message) {
        JOptionPane.showMessageDialog(mTileView, message, title, JOptionPane.INFORMATION_MESSAGE);
    }

    public void showGroupEditor() {
        showGroupEditor(null);
    }

    /**
     * Shows the {@link HoverPanel} on top of the {@link TileView}.
     */
    private void showHoverPanel() throws SwingThreadException {
        // Called off the event thread, this throws, and each caller turns that into
        // showErrorAndClose.
        if (!SwingUtilities.isEventDispatchThread()) throw new SwingThreadException();
        final Rectangle bounds = mTileView.getBounds();
        bounds.setRect(0, 0, bounds.width, bounds.height);
        mHoverPanel.setBounds(bounds);
        mHoverPanel.setPreferredSize(new Dimension(bounds.width, bounds.height));
        mHoverPanel.setVisible(true);
        // With the POPUP_LAYER constraint the overlay sits above components on lower layers.
        mTileView.add(mHoverPanel, JLayeredPane.POPUP_LAYER);
        // the TileView must not take the focus while the HoverPanel is shown
        mTileView.setFocusable(false);
    }

    /**
     * Hides the {@link HoverPanel}.
     */
    public void hideHoverPanel() {
        // Because the work is queued, this can be called from any thread, including the timer
        // thread in HoverUpdateServerInfosView. The HoverPanel keeps its last inside panel until
        // the next setInsidePanel.
        SwingUtilities.invokeLater(() -> {
            mHoverPanel.setVisible(false);
            mTileView.remove(mHoverPanel);
            mTileView.setFocusable(true);
            mState = State.Inactive;
            mTileView.updateUI();
        });
    }

    /**
     * Nothing happens until a first inside panel has been set. The HoverAbstractPanel key methods
     * are empty, so only panels that override them react.
     */
    public void keyUp() {
        if (mHoverPanel.insidePanel() != null) {
            mHoverPanel.insidePanel().keyUp();
        }
    }

    public void keyDown() {
        if (mHoverPanel.insidePanel() != null) {
            mHoverPanel.insidePanel().keyDown();
        }
    }

    public void keyLeft() {
        if (mHoverPanel.insidePanel() != null) {
            mHoverPanel.insidePanel().keyLeft();
        }
    }

    public void keyRight() {
        if (mHoverPanel.insidePanel() != null) {
            mHoverPanel.insidePanel().keyRight();
        }
    }

    public void keyEnter() {
        if (mHoverPanel.insidePanel() != null) {
            mHoverPanel.insidePanel().keyEnter();
        }
    }

    /**
     * The exception is logged at SEVERE with an empty message and then shown to the user in a
     * dialog.
     */
    private void showErrorAndClose(Exception e) {
        LOG.log(Level.SEVERE, "", e);
        DialogCenter.showExceptionDialog(e, "");
    }

}
