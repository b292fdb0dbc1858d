package ch.abacus.abaclient.clientmanager.dialogs;

import ch.abacus.abaclient.lib.exception.SwingThreadException;
import ch.abacus.abaclient.lib.view.ThemeManager;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * The {@code HoverPanel} is a transparent panel which is resized and shown on
 * top of the TileView and darkens the background a bit. This effect
 * helps to highlight the panel shown inside.
 */
public class HoverPanel extends JPanel {

    // The current panel that is shown inside the HoverElement
    private HoverAbstractPanel mInsidePanel = null;

    // the darkening effect
    private static final Color BACKGROUND_COLOR = new Color(0.0f, 0.0f, 0.0f, 0.5f);

    public HoverPanel() {
        setLayout(new GridBagLayout());
    }

    public HoverAbstractPanel insidePanel() {
        return mInsidePanel;
    }

    /**
     * Paint the background of the {@code HoverPanel}: If a component is shown,
     * the area besides the component gets darkened, otherwise the complete
     * view gets darkened.
     */
    @Override
    public void paint(Graphics gOrg) {
        // Children are painted first, so the overlay drawn below lies on top of everything except
        // the inside panel's rectangle, which is left out.
        super.paint(gOrg);

        Graphics2D g2 = ThemeManager.createGraphics(gOrg);
        g2.setColor(BACKGROUND_COLOR);

        if (mInsidePanel == null) {
            g2.fillRect(0, 0, getWidth(), getHeight());
        } else {
            // Assumes the inside panel is centred, as GridBagLayout does with default constraints.
            // Example: width 1000 and panel width 560 give xPadding 220, so the right strip starts
            // at 780.
            Dimension doNotPaint = mInsidePanel.getSize();
            int xPadding = (getWidth() - doNotPaint.width) / 2;
            int yPadding = (getHeight() - doNotPaint.height) / 2;

            // top Rect
            g2.fillRect(0, 0, getWidth(), yPadding);

            // bottom Rect
            g2.fillRect(0, yPadding + doNotPaint.height, getWidth(), getHeight());

            // left Rect
            g2.fillRect(0, yPadding, xPadding, doNotPaint.height);

            // right Rect
            g2.fillRect(doNotPaint.width + xPadding, yPadding, xPadding, doNotPaint.height);
        }
        g2.dispose();
    }

    /**
     * Shows the next panel in the current HoverPane.
     *
     * @param newInsidePanel The panel to show in the HoverPanel.
     */
    public void setInsidePanel(final HoverAbstractPanel newInsidePanel) throws SwingThreadException {
        // Must run on the event dispatch thread.
        if (!SwingUtilities.isEventDispatchThread()) throw new SwingThreadException();
        if (mInsidePanel != null) {
            // Only one inside panel is held at a time; the previous one is removed first.
            removeAll();
        }
        mInsidePanel = newInsidePanel;
        add(mInsidePanel, new GridBagConstraints());
        updateUI();
        // Focus is requested only after the panel has been added, because a component that is not
        // shown cannot take focus.
        mInsidePanel.setFocusToElementInPanel();
    }
}
