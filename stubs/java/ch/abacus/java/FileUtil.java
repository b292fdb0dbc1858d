// Replacement of the maker's general library (not served by any registry), written for this project from its callers.
package ch.abacus.java;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.logging.Level;
import java.util.logging.Logger;

/** File and path helpers. */
public final class FileUtil {

    private static final Logger LOG = Logger.getLogger(FileUtil.class.getSimpleName());

    private FileUtil() {
    }

    /** Joins base and parts with the platform's file separator. */
    public static String concat(final String base, final String[] parts) {
        final StringBuilder sb = new StringBuilder(base);
        for (final String part : parts) {
            sb.append(File.separator).append(part);
        }
        return sb.toString();
    }

    /** @return the text after the last '.' of the file name, "" if it has none */
    public static String getExtensionFromName(final String name) {
        final int dot = name.lastIndexOf('.');
        final int sep = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
        return dot > sep ? name.substring(dot + 1) : "";
    }

    /** Copies a file, replacing the target if it exists. */
    public static void copy(final File from, final File to) throws IOException {
        Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    /** Writes content as UTF-8, replacing the file. */
    public static void writeStringToFile(final String path, final String content) throws IOException {
        Files.writeString(Paths.get(path), content, StandardCharsets.UTF_8);
    }

    /** @return the UTF-8 content of the file, or null if it can't be read (logged) */
    public static String readStringFromFile(final File file) {
        try {
            return Files.readString(file.toPath(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            LOG.log(Level.WARNING, "Could not read " + file, e);
            return null;
        }
    }
}
