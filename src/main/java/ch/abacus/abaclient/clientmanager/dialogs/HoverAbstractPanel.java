package ch.abacus.abaclient.clientmanager.dialogs;

import ch.abacus.abaclient.clientmanager.tile.TileView;
import ch.abacus.abaclient.lib.view.ThemeManager;

import javax.swing.JPanel;

/**
 * The {@code HoverAbstractPanel} class is the superclass of the panels shown in
 * the {@link HoverPanel}, which opens on top of the {@link TileView}.
 */
public abstract class HoverAbstractPanel extends JPanel {

    // the root TileView
    protected TileView mTileView;

    public HoverAbstractPanel(final TileView tileView) {
        mTileView = tileView;
        setOpaque(true);
        setBackground(ThemeManager.BACKGROUND_COLOR_WHITE);
    }

    /**
     * Key handlers do nothing by default. HoverController forwards arrow and Enter keys here, so
     * subclasses override only the ones they use.
     */
    public void keyUp() {}

    public void keyDown() {}

    public void keyLeft() {}

    public void keyRight() {}

    public void keyEnter() {}

    public void closeHoverPanel() {
        mTileView.hoverController().hideHoverPanel();
    }

    /**
     * Called by HoverPanel.setInsidePanel right after this panel has been added.
     */
    public abstract void setFocusToElementInPanel();
}
