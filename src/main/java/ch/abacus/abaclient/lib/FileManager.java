package ch.abacus.abaclient.lib;

import ch.abacus.java.FileUtil;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.Nonnull;

/**
 * The places of the client programs' files: the user's config folder, the browser data and the
 * server caches below it, and the link files the client opens.
 */
public class FileManager {

    /** The config folder below the user directory. */
    private static final String CONFIG_FOLDER = ".abalaunch";

    private static final Logger LOG = Logger.getLogger(FileManager.class.getSimpleName());

    protected FileManager() {
        // static functions
    }

    public static String userDirectory() {
        return System.getProperty("user.home");
    }

    /**
     * @return the config folder of the client programs, created if missing
     */
    public static File abaLaunchConfigDirectory() {
        File directory = new File(userDirectory(), CONFIG_FOLDER);
        if (!directory.exists()) {
            //noinspection ResultOfMethodCallIgnored
            directory.mkdirs();
        }
        return directory;
    }

    /**
     * @return the folder the program was started in
     */
    public static String getWorkingDir() {
        return System.getProperty("user.dir");
    }

    /**
     * The program runs from a portable drive when the client program lies beside it.
     */
    public static boolean isUSBMode() {
        return new File(FileUtil.concat(getWorkingDir(), new String[]{"bin", "abaclient.exe"})).isFile();
    }

    /**
     * @return the folder of the browser data for the given server
     */
    public static File browserDataFolder(@Nonnull URI uri) {
        return new File(new File(abaLaunchConfigDirectory(), "browser"), serverFolderName(uri));
    }

    /**
     * Deletes the cache folder of the given server.
     */
    public static void deleteCache(@Nonnull URI uri) {
        File cache = new File(new File(abaLaunchConfigDirectory(), "cache"), serverFolderName(uri));
        deleteRecursive(cache);
    }

    /**
     * Writes the link file that the client program opens.
     *
     * @param url  the address of the server
     * @param file the link file
     */
    public static void createAbaLinkFile(@Nonnull String url, @Nonnull File file) throws IOException {
        Files.writeString(file.toPath(), "url=" + url + System.lineSeparator(), StandardCharsets.UTF_8);
    }

    private static String serverFolderName(URI uri) {
        return uri.getHost() + "_" + uri.getPort();
    }

    private static void deleteRecursive(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursive(child);
            }
        }
        if (file.exists() && !file.delete()) {
            LOG.log(Level.WARNING, "Can't delete " + file);
        }
    }
}
