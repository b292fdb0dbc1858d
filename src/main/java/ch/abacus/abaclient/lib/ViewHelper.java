/*
 * Loads the program icon from the class path and puts it on frames, giving no icon rather than an
 * error when loading fails.
 */
package ch.abacus.abaclient.lib;

import java.awt.Image;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.imageio.ImageIO;
import javax.swing.JFrame;

/**
 * The program icon for frames and dialogs.
 */
public final class ViewHelper {

    private static final Logger LOG = Logger.getLogger(ViewHelper.class.getSimpleName());

    private ViewHelper() {
        // static functions
    }

    @Nullable
    public static Image getIcon() {
        try {
            // The image is read again on each call, with no caching. A missing resource makes the
            // read throw, and the catch below handles it.
            return ImageIO.read(ViewHelper.class.getResource("/ch/abacus/abaclient/icons/abacus.png"));
        } catch (Exception e) {
            LOG.log(Level.WARNING, "", e);
            return null;
        }
    }

    public static void setIconToFrame(@Nonnull JFrame frame) {
        frame.setIconImage(getIcon());
    }
}
