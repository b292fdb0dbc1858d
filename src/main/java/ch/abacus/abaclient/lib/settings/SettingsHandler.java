/*
 * Keeps the manager settings and the client settings in two JSON files in the config folder, read
 * and written with the Gson from GsonFactory. When a file is missing, empty or fails to parse,
 * loading falls back to fresh defaults and writes them, so a damaged file is replaced. Write
 * errors are only logged, so callers never learn that a save failed.
 */
package ch.abacus.abaclient.lib.settings;

import ch.abacus.abaclient.lib.FileManager;

import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.Nonnull;

/**
 * Reads and writes both settings as JSON files in the config folder. A missing or unreadable
 * file gives the defaults, which are written at once.
 */
public class SettingsHandler {

    private static final String MANAGER_SETTINGS_FILE = "clientmanager.json";
    private static final String CLIENT_SETTINGS_FILE = "abaclient.json";

    private static final Logger LOG = Logger.getLogger(SettingsHandler.class.getSimpleName());

    private final Gson mGson = GsonFactory.createAbaClientManagerGson();

    @Nonnull
    public AbaClientManagerSettings loadAbaClientManagerSettings() {
        // A null result here means the file is missing or could not be read.
        AbaClientManagerSettings settings = load(MANAGER_SETTINGS_FILE, AbaClientManagerSettings.class);
        if (settings == null) {
            settings = new AbaClientManagerSettings();
            saveAbaClientManagerSettings(settings);
        }
        return settings;
    }

    public void saveAbaClientManagerSettings(@Nonnull AbaClientManagerSettings settings) {
        save(MANAGER_SETTINGS_FILE, settings);
    }

    @Nonnull
    public AbaClientSettings loadAbaClientSettings() {
        AbaClientSettings settings = load(CLIENT_SETTINGS_FILE, AbaClientSettings.class);
        if (settings == null) {
            settings = new AbaClientSettings();
            saveAbaClientSettings(settings);
        }
        return settings;
    }

    public void saveAbaClientSettings(@Nonnull AbaClientSettings settings) {
        save(CLIENT_SETTINGS_FILE, settings);
    }

    private <T> T load(String fileName, Class<T> settingsClass) {
        // abaLaunchConfigDirectory creates the folder when it is missing, so loading and saving
        // need no setup beforehand.
        File file = new File(FileManager.abaLaunchConfigDirectory(), fileName);
        if (!file.isFile()) {
            return null;
        }
        try {
            // Gson returns null for an empty file, which also leads to the defaults.
            return mGson.fromJson(Files.readString(file.toPath(), StandardCharsets.UTF_8), settingsClass);
        } catch (Exception e) {
            LOG.log(Level.SEVERE, "The settings " + file + " can't be read, the defaults are used.", e);
            return null;
        }
    }

    private void save(String fileName, Object settings) {
        File file = new File(FileManager.abaLaunchConfigDirectory(), fileName);
        try {
            // Replaces the whole file with pretty-printed JSON.
            Files.writeString(file.toPath(), mGson.toJson(settings), StandardCharsets.UTF_8);
        } catch (IOException e) {
            LOG.log(Level.SEVERE, "The settings " + file + " can't be written.", e);
        }
    }
}
