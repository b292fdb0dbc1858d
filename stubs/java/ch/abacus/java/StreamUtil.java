// Replacement of the maker's general library (not served by any registry), written for this project from its callers.
package ch.abacus.java;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/** Stream helpers. */
public final class StreamUtil {

    private StreamUtil() {
    }

    /** Reads the whole stream as UTF-8 text and closes it. */
    public static String readAllAsUTF8(final InputStream in) throws IOException {
        try (InputStream stream = in) {
            return new String(stream.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
