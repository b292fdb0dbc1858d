package ch.abacus.abaclient.clientmanager.general;

import ch.abacus.abaclient.lib.GlobalBase;
import ch.abacus.abaclient.lib.settings.AbaClientManagerSettings;

import java.time.LocalDateTime;

/**
 * Global variables for the ClientManager of AbaClient. It contains the settings from the ClientManager.
 */
public class GlobalAbaClientManager extends GlobalBase {
    /**
     * The instance is created lazily on the first getInstance call and is then shared.
     */
    private static GlobalAbaClientManager mInstance = null;

    /**
     * Basic ClientManager settings of AbaLaunch.
     */
    private AbaClientManagerSettings mAbaClientManagerSettings;


    public static GlobalAbaClientManager getInstance() {
        if (mInstance == null) {
            mInstance = new GlobalAbaClientManager();
        }
        return mInstance;
    }

    // nicht instantiable
    private GlobalAbaClientManager() {
    }


    /**
     * @return The ClientManager part of the configuration for this user.
     */
    public AbaClientManagerSettings getAbaClientManagerSettings() {
        if (mAbaClientManagerSettings == null) {
            // Settings are loaded only on first access and then kept in memory; later changes to
            // the stored settings are not reread.
            mAbaClientManagerSettings = mSettingsHandler.loadAbaClientManagerSettings();
        }
        return mAbaClientManagerSettings;
    }

    /**
     * Save the settings for the ClientManager when you filled this instance.
     */
    public void saveAbaClientManagerSettings() {
        // If nothing was loaded yet, this loads and then saves the stored settings unchanged.
        mSettingsHandler.saveAbaClientManagerSettings(getAbaClientManagerSettings());
    }

    public LocalDateTime getLastCleaning() {
        return getAbaClientManagerSettings().getLastCleaningDoneManager();
    }

    public void specificCleanUp() {
        // Icons not referenced by any tile are deleted only when the JVM exits.
        ManagerFileManager.removeUnusedIcons(getAbaClientManagerSettings().getRootTile());
    }

    public void cleaningDone() {
        // This only changes the in-memory settings; saveAbaClientManagerSettings must be called to
        // persist it.
        getAbaClientManagerSettings().setLastCleaningDoneManager(LocalDateTime.now());
    }
}
