// Replacement of the maker's general library (not served by any registry), written for this project from its callers.
package ch.abacus.lib.swing.util;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * Lays the visible children out top to bottom in add order, each at its preferred height and
 * stretched to the container's width.
 */
public class VerticalFlowLayout implements LayoutManager {

    private int mVgap = 5;

    public VerticalFlowLayout() {
    }

    /** Sets the vertical gap between two children. */
    public void setVgap(final int vgap) {
        mVgap = vgap;
    }

    @Override
    public void addLayoutComponent(final String name, final Component comp) {
    }

    @Override
    public void removeLayoutComponent(final Component comp) {
    }

    @Override
    public Dimension preferredLayoutSize(final Container parent) {
        synchronized (parent.getTreeLock()) {
            final Insets in = parent.getInsets();
            int width = 0;
            int height = 0;
            int count = 0;
            for (final Component c : parent.getComponents()) {
                if (c.isVisible()) {
                    final Dimension d = c.getPreferredSize();
                    width = Math.max(width, d.width);
                    height += d.height;
                    count++;
                }
            }
            height += Math.max(0, count - 1) * mVgap;
            return new Dimension(width + in.left + in.right, height + in.top + in.bottom);
        }
    }

    @Override
    public Dimension minimumLayoutSize(final Container parent) {
        return preferredLayoutSize(parent);
    }

    @Override
    public void layoutContainer(final Container parent) {
        synchronized (parent.getTreeLock()) {
            final Insets in = parent.getInsets();
            final int width = parent.getWidth() - in.left - in.right;
            int y = in.top;
            for (final Component c : parent.getComponents()) {
                if (c.isVisible()) {
                    final int h = c.getPreferredSize().height;
                    c.setBounds(in.left, y, width, h);
                    y += h + mVgap;
                }
            }
        }
    }
}
