// Replacement of the maker's general library (not served by any registry), written for this project from its callers.
package ch.abacus.java;

import java.util.Objects;

/** Null-safe object helpers. */
public final class ObjectUtil {

    private ObjectUtil() {
    }

    /** Null-safe equals: two nulls are equal. */
    public static boolean equals(final Object a, final Object b) {
        return Objects.equals(a, b);
    }
}
