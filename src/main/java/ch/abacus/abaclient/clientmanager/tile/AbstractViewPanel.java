package ch.abacus.abaclient.clientmanager.tile;

import java.awt.LayoutManager;

import javax.swing.JPanel;

/**
 * This class is used to simplify the usage of hovering effect on
 * JPanels which are used mandatory for drag and drop. This class
 * gives you the possibility to enable/disable the usage of the
 * hovering.
 */
@SuppressWarnings("ALL")
public abstract class AbstractViewPanel extends JPanel {

    /**
     * Represents the states of this panel within the scope of a
     * drag interaction.
     */
    public enum ViewPanelState {
        NormalState,
        HoveredState,
    }
    
    /**
     * The current state of this panel within a drag interaction.
     */
    private ViewPanelState mViewPanelState = ViewPanelState.NormalState;

    public ViewPanelState viewPanelState() {
        return mViewPanelState;
    }

    /**
     * Subclasses choose colors from viewPanelState(). This is called after every state change,
     * before repaint.
     */
    protected abstract void updateColors();

    public AbstractViewPanel() {
        super();
    }

    public AbstractViewPanel(LayoutManager layoutManager) {
        super(layoutManager);
    }

    /**
     * Sets the state to hovered and updates the colors.
     */
    public void enterDropArea() {
        // Called when a drag enters this panel as a drop target; leaveDropArea undoes it.
        mViewPanelState = ViewPanelState.HoveredState;
        updateColors();
        repaint();
    }

    /**
     * Sets the state back to normal and updates the colors.
     */
    public void leaveDropArea() {
        mViewPanelState = ViewPanelState.NormalState;
        updateColors();
        repaint();
    }

    public abstract boolean dragable();
}
