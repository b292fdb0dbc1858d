// Replacement of the maker's general library (not served by any registry), written for this project from its callers.
package ch.abacus.lib.swing.os.osx;

import java.awt.Desktop;
import java.lang.reflect.Method;
import java.util.logging.Level;
import java.util.logging.Logger;

/** Hooks into the macOS application menu through java.awt.Desktop. */
public final class OSXApplication {

    private static final Logger LOG = Logger.getLogger(OSXApplication.class.getSimpleName());
    private static final OSXApplication INSTANCE = new OSXApplication();

    private OSXApplication() {
    }

    public static OSXApplication getInstance() {
        return INSTANCE;
    }

    /** Lets the application menu's Preferences item call m on target. */
    public void setPreferencesHandler(final Object target, final Method m) {
        try {
            if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.APP_PREFERENCES)) {
                Desktop.getDesktop().setPreferencesHandler(e -> {
                    try {
                        m.invoke(target);
                    } catch (Exception ex) {
                        LOG.log(Level.WARNING, "Preferences handler failed", ex);
                    }
                });
            }
        } catch (Exception e) {
            LOG.log(Level.WARNING, "Could not set the preferences handler", e);
        }
    }
}
