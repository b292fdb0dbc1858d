/*
 * Static helpers that create labels styled with ThemeManager's dialog font and colours, and that
 * give a component a uniform empty margin.
 */
package ch.abacus.abaclient.lib.view;

import javax.annotation.Nonnull;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * Creates the common elements of dialogs and panels.
 */
public final class ElementFactory {

    private ElementFactory() {
        // static functions
    }

    public static JLabel createTitleLabel(String text) {
        JLabel label = new JLabel(text);
        label.setFont(ThemeManager.DIALOG_TITLE_FONT);
        label.setForeground(ThemeManager.DIALOG_TITLE_COLOR);
        return label;
    }

    /**
     * Sets only the colour; the font stays the label's default, unlike the title label.
     */
    public static JLabel createTextLabel(String text) {
        JLabel label = new JLabel(text);
        label.setForeground(ThemeManager.DIALOG_PART_COLOR);
        return label;
    }

    /**
     * Replaces any existing border with 20 pixels of empty space on every side.
     */
    public static void addEmptyBorder20(@Nonnull JComponent component) {
        component.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
    }
}
