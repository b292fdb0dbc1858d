package ch.abacus.abaclient.clientmanager.dialogs.elementeditor.iconcolor;

import ch.abacus.abaclient.clientmanager.dialogs.elementeditor.AbstractElementEditorPart;
import ch.abacus.abaclient.clientmanager.dialogs.elementeditor.FormValidator;
import ch.abacus.abaclient.lib.view.ThemeManager;
import ch.abacus.java.New;
import ch.abacus.java.Pair;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nonnull;

/**
 * The color picker for a tree element. It contains a fixed number of colors and a color can be selected.
 *
 */
@SuppressWarnings("serial")
public class EditorColorPart extends AbstractElementEditorPart {

    /**
     * List of possible back colors.
     */
    private static final List<Pair<Integer, Color>> COLOR_LIST = Collections.unmodifiableList(New.asList(
            new Pair<>(0, Color.decode("#2b2b2b")),
            new Pair<>(1, Color.decode("#989898")),
            new Pair<>(2, Color.decode("#f03e3e")),
            new Pair<>(3, Color.decode("#d6336c")),
            new Pair<>(4, Color.decode("#ae3ec9")),
            new Pair<>(5, Color.decode("#7048e8")),
            new Pair<>(6, Color.decode("#4263eb")),
            new Pair<>(7, Color.decode("#1c7ed6")),
            new Pair<>(8, Color.decode("#1098ad")),
            new Pair<>(9, Color.decode("#0ca678")),
            new Pair<>(10, Color.decode("#37b24d")),
            new Pair<>(11, Color.decode("#74b816")),
            new Pair<>(12, Color.decode("#f59f00")),
            new Pair<>(13, Color.decode("#f76707"))));

    /**
     * Each swatch is drawn as a circle of this many pixels; paint subtracts half of it so that the
     * grid point is the circle's centre.
     */
    private static final int DIAMETER = 24;

    /**
     * The selection ring is this many pixels wider than the swatch, which leaves a 4 px ring on
     * each side (24 + 8 = 32 px).
     */
    private static final int DIAMETER_OFFSET_SELECTION = 8;

    /**
     * Id of the {@link #COLOR_LIST} list of the current selected color.
     */
    private int mCurrentSelectedColor;

    /**
     * Instantiate the color part.
     *
     * @param formValidator the main form validator
     */
    public EditorColorPart(final FormValidator formValidator) {
        super(formValidator);
        setPreferredSize(new Dimension(300, 100));

        setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));

        addMyMouseListener();

        mCurrentSelectedColor = randomColorInt();
    }

    /**
     * @return a Color object with the current selected color.
     */
    public Color color() {
        // The index stays in range because it only ever comes from randomColorInt, from a
        // range-checked click, or from a pair id.
        return COLOR_LIST.get(mCurrentSelectedColor).getB();
    }

    /**
     * For this editor part the input is always valid.
     *
     * @return always true
     */
    @Override
    public boolean isInputValid() {
        return true;
    }

    /**
     * Lays the colors out in two rows of size / 2 (7 and 7). Columns sit at multiples of width / 8
     * and rows at height / 3 and 2 * height / 3. The ring is filled first so that the swatch
     * covers its centre.
     */
    @Override
    public void paint(final Graphics gOrg) {
        super.paint(gOrg);
        Graphics2D g2 = ThemeManager.createGraphics(gOrg);

        final double xPart = calculateXPart();
        final double yPart = calculateYPart();
        int halflist = COLOR_LIST.size() / 2;

        for (int n = 0; n < COLOR_LIST.size(); n++) {
            boolean isSecoundHalf = n >= halflist;

            int x = (int) ((!isSecoundHalf ? n + 1 : n - halflist + 1) * xPart) - DIAMETER / 2;
            int y = (int) (yPart * (1 + (isSecoundHalf ? 1 : 0))) - DIAMETER / 2;

            if (n == mCurrentSelectedColor) {
                g2.setColor(ThemeManager.SELECTED_COLOR);
                g2.fillOval(x - DIAMETER_OFFSET_SELECTION / 2, y - DIAMETER_OFFSET_SELECTION / 2, DIAMETER + DIAMETER_OFFSET_SELECTION, DIAMETER + DIAMETER_OFFSET_SELECTION);
            }
            g2.setColor(COLOR_LIST.get(n).getB());
            g2.fillOval(x, y, DIAMETER, DIAMETER);
        }
        // Disposes only the Graphics2D obtained from ThemeManager, not gOrg.
        g2.dispose();
    }

    /**
     * Set the color and update the UI.
     *
     * @param color color to set
     */
    public void setColor(@Nonnull final Color color) {
        // A color that is not in COLOR_LIST keeps this random pick. A match overwrites it with the
        // pair id, so each id must equal the pair's position in COLOR_LIST. This does not set
        // mDirty.
        mCurrentSelectedColor = randomColorInt();
        for (final Pair<Integer, Color> colorSample : COLOR_LIST) {
            if (colorSample.getB().equals(color)) {
                mCurrentSelectedColor = colorSample.getA();
            }
        }
        updateUI();
    }

    /**
     * Add the mouse listener with the click behavior to this color picker.
     */
    public void addMyMouseListener() {
        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(final MouseEvent e) {
                super.mouseClicked(e);
                boolean upperHalf = e.getPoint().y < getHeight() / 2;

                double xPartSize = calculateXPart();
                // This is the inverse of paint. With width 300 each column is 37.5 px, so x from
                // 18.75 to 56.25 gives index 0. Truncation toward zero also maps x below 18.75 to
                // 0.
                int xPart = (int) ((e.getPoint().x - xPartSize / 2.) / xPartSize);

                if (!upperHalf) {
                    xPart += COLOR_LIST.size() / 2;
                }

                // Set the selected color; a click beyond the last swatch of its row selects none
                if (xPart >= 0 && xPart < COLOR_LIST.size() && (xPart < COLOR_LIST.size() / 2) == upperHalf) {
                    mCurrentSelectedColor = xPart;
                    // Only a user click marks the part dirty, unlike setColor.
                    mDirty = true;
                    updateUI();
                    mFormValidator.validateAllEditorParts();
                }
            }
        });
    }

    private double calculateXPart() {
        return (double) getWidth() / ((COLOR_LIST.size() / 2) + 1);
    }

    private double calculateYPart() {
        return (double) getHeight() / 3;
    }

    private static int randomColorInt() {
        // The result is always a valid COLOR_LIST index.
        return (int) (Math.random() * COLOR_LIST.size());
    }

    /**
     * @return a random color out of the fix color list
     */
    public static Color randomColor() {
        return COLOR_LIST.get(randomColorInt()).getB();
    }
}
