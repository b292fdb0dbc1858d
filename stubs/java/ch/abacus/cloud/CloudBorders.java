// Replacement of the maker's general library (not served by any registry), written for this project from its callers.
package ch.abacus.cloud;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.Area;
import java.awt.geom.RoundRectangle2D;
import javax.swing.border.AbstractBorder;

/** Borders of the tiles. */
public final class CloudBorders {

    private CloudBorders() {
    }

    /** A rounded tile; a group tile gets a second outline behind it (stacked look). */
    public static class TileBorder extends AbstractBorder {

        private static final int STACK_OFFSET = 3;

        private boolean mIsGroup;
        private Color mTileBackground = Color.WHITE;
        private Color mParentBackground = Color.WHITE;
        private Color mBorderColor = Color.GRAY;
        private int mRadius = 12;

        public void setIsGroup(final boolean isGroup) {
            mIsGroup = isGroup;
        }

        public void setTileBackground(final Color tileBackground) {
            mTileBackground = tileBackground;
        }

        public void setParentBackground(final Color parentBackground) {
            mParentBackground = parentBackground;
        }

        public void setBorderColor(final Color borderColor) {
            mBorderColor = borderColor;
        }

        public void setRadius(final int radius) {
            mRadius = radius;
        }

        @Override
        public void paintBorder(final Component c, final Graphics g, final int x, final int y, final int width, final int height) {
            final Graphics2D g2 = (Graphics2D) g.create();
            try {
                g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                final int off = mIsGroup ? STACK_OFFSET : 0;
                final int arc = 2 * mRadius;
                final RoundRectangle2D tile = new RoundRectangle2D.Float(x, y, width - 1 - off, height - 1 - off, arc, arc);
                final RoundRectangle2D stack = new RoundRectangle2D.Float(x + off, y + off, width - 1 - off, height - 1 - off, arc, arc);

                // Ecken ausserhalb der Kachel(n) in der Farbe des Elternteils
                final Area corners = new Area(new Rectangle(x, y, width, height));
                corners.subtract(new Area(tile));
                corners.subtract(new Area(stack));
                g2.setColor(mParentBackground);
                g2.fill(corners);

                if (mIsGroup) {
                    g2.setColor(mTileBackground);
                    g2.fill(stack);
                    g2.setColor(mBorderColor);
                    g2.draw(stack);
                }
                g2.setColor(mTileBackground);
                g2.fill(tile);
                g2.setColor(mBorderColor);
                g2.draw(tile);
            } finally {
                g2.dispose();
            }
        }

        @Override
        public Insets getBorderInsets(final Component c) {
            final int extra = mIsGroup ? STACK_OFFSET : 0;
            return new Insets(2, 2, 2 + extra, 2 + extra);
        }

        @Override
        public Insets getBorderInsets(final Component c, final Insets insets) {
            final int extra = mIsGroup ? STACK_OFFSET : 0;
            insets.set(2, 2, 2 + extra, 2 + extra);
            return insets;
        }

        @Override
        public boolean isBorderOpaque() {
            return false;
        }
    }
}
