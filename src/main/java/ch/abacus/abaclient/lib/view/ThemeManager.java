/*
 * Holds the shared colour, font and cursor constants of the view code, plus one helper that
 * prepares antialiased graphics. createGraphics works on a copy made by Graphics.create, so hints
 * set on it do not leak into the caller's graphics. The caller must dispose the copy, as
 * ProgressScreen does after painting.
 */
package ch.abacus.abaclient.lib.view;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.annotation.Nonnull;

/**
 * The colours, fonts and cursors of the client programs.
 */
public final class ThemeManager {

    /**
     * Colours are given as 24-bit RGB values with full opacity.
     */
    public static final Color BACKGROUND_COLOR_GRAY = new Color(0xf1f3f5);
    public static final Color BACKGROUND_COLOR_WHITE = Color.WHITE;
    public static final Color BORDER_COLOR = new Color(0xdee2e6);
    public static final Color HOVER_COLOR = new Color(0xd0ebff);
    public static final Color SELECTED_COLOR = new Color(0x1c7ed6);
    public static final Color TILE_BORDER_COLOR = new Color(0xced4da);
    public static final Color TILE_TITLE_COLOR = new Color(0x212529);
    public static final Color TILE_FOOTER_COLOR = new Color(0x868e96);
    public static final Color DIALOG_TITLE_COLOR = new Color(0x212529);
    public static final Color DIALOG_PART_COLOR = new Color(0x495057);
    public static final Color PATH_COLOR = new Color(0x868e96);
    public static final Color PATH_COLOR_LAST = new Color(0x212529);

    /**
     * These are logical SANS_SERIF fonts, so the actual face depends on the platform's font
     * mapping.
     */
    public static final Font TILE_TITLE_FONT = new Font(Font.SANS_SERIF, Font.BOLD, 14);
    public static final Font TILE_FOOTER_FONT = new Font(Font.SANS_SERIF, Font.PLAIN, 11);
    public static final Font DIALOG_TITLE_FONT = new Font(Font.SANS_SERIF, Font.BOLD, 18);
    public static final Font DIALOG_PART_FONT = new Font(Font.SANS_SERIF, Font.BOLD, 12);
    public static final Font PATH_FONT = new Font(Font.SANS_SERIF, Font.PLAIN, 16);

    public static final Cursor HOVER_CURSOR = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);

    private ThemeManager() {
        // constants
    }

    /**
     * @return an antialiased copy of the given graphics; the caller disposes it
     */
    @Nonnull
    public static Graphics2D createGraphics(@Nonnull Graphics graphics) {
        // The cast relies on the graphics being a Graphics2D, which is what Swing passes to paint
        // methods.
        Graphics2D g2 = (Graphics2D) graphics.create();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        return g2;
    }
}
