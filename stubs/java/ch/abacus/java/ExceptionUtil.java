// Replacement of the maker's general library (not served by any registry), written for this project from its callers.
package ch.abacus.java;

import java.io.PrintWriter;
import java.io.StringWriter;

/** Exception helpers. */
public final class ExceptionUtil {

    private ExceptionUtil() {
    }

    /** @return the printed stack trace, causes included */
    public static String fullStackTrace(final Exception e) {
        final StringWriter sw = new StringWriter();
        try (PrintWriter pw = new PrintWriter(sw)) {
            e.printStackTrace(pw);
        }
        return sw.toString();
    }
}
