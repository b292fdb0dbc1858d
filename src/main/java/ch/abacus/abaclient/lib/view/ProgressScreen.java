/*
 * Draws a grey ring with a 90-degree coloured arc that a Swing timer advances while the component
 * is in a displayed hierarchy. The timer starts in addNotify and stops in removeNotify, so a
 * removed spinner stops repainting itself.
 */
package ch.abacus.abaclient.lib.view;

import java.awt.BasicStroke;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JComponent;
import javax.swing.Timer;

/**
 * A spinning bar that shows that the program is waiting. It spins while it is shown.
 */
public class ProgressScreen extends JComponent {

    private static final int SIZE = 60;

    private int mAngle;

    private final Timer mTimer = new Timer(40, e -> {
        // Advances 10 degrees every 40 ms, so a full turn takes 36 ticks, about 1.44 s. The modulo
        // keeps the angle between 0 and 350.
        mAngle = (mAngle + 10) % 360;
        repaint();
    });

    public ProgressScreen() {
        setPreferredSize(new Dimension(SIZE, SIZE));
    }

    @Override
    public void addNotify() {
        super.addNotify();
        mTimer.start();
    }

    @Override
    public void removeNotify() {
        mTimer.stop();
        super.removeNotify();
    }

    @Override
    protected void paintComponent(Graphics g) {
        Graphics2D g2 = ThemeManager.createGraphics(g);
        // Subtracting 10 leaves a 5-pixel margin per side for the 6-pixel stroke, half of which
        // lies outside the oval's path. At the preferred 60 by 60, the ring is 50 across at offset
        // 5.
        int size = Math.min(getWidth(), getHeight()) - 10;
        int x = (getWidth() - size) / 2;
        int y = (getHeight() - size) / 2;
        g2.setStroke(new BasicStroke(6, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
        g2.setColor(ThemeManager.BORDER_COLOR);
        g2.drawOval(x, y, size, size);
        g2.setColor(ThemeManager.SELECTED_COLOR);
        g2.drawArc(x, y, size, size, -mAngle, 90);
        g2.dispose();
    }
}
