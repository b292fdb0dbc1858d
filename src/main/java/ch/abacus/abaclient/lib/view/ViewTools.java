package ch.abacus.abaclient.lib.view;

import java.awt.Dimension;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;

import javax.annotation.Nonnull;
import javax.swing.JFrame;

/**
 * Helpers to place windows on the screens.
 */
public final class ViewTools {

    private ViewTools() {
        // static functions
    }

    /**
     * @return true if the rectangle lies at least partly on one of the screens
     */
    public static boolean rectIsVisible(@Nonnull Rectangle rect) {
        for (GraphicsDevice device : GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices()) {
            if (device.getDefaultConfiguration().getBounds().intersects(rect)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Gives the frame the size and centres it on the screen.
     */
    public static void moveFrameToMiddle(@Nonnull JFrame frame, @Nonnull Dimension size) {
        frame.setSize(size);
        frame.setLocationRelativeTo(null);
    }
}
