package ch.abacus.abaclient.lib;

import javax.annotation.Nonnull;

/**
 * What a client program needs before any Swing work starts.
 */
public final class InitHelper {

    private InitHelper() {
        // static functions
    }

    /**
     * Creates the config folder and loads the client settings (written with the defaults on the
     * first start).
     */
    public static void init(@Nonnull GlobalBase globalBase) {
        FileManager.abaLaunchConfigDirectory();
        globalBase.getAbaClientSettings();
    }
}
