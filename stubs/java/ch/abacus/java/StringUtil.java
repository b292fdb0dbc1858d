// Replacement of the maker's general library (not served by any registry), written for this project from its callers.
package ch.abacus.java;

/** Null-safe string helpers. */
public final class StringUtil {

    private StringUtil() {
    }

    /** @return true if s is null or "" */
    public static boolean isEmpty(final String s) {
        return s == null || s.isEmpty();
    }

    public static boolean isNotEmpty(final String s) {
        return !isEmpty(s);
    }

    /** Null-safe equals: two nulls are equal. */
    public static boolean equals(final String a, final String b) {
        return a == null ? b == null : a.equals(b);
    }

    /** @return true if s begins with prefix, ignoring case; false if either is null */
    public static boolean startsWithIgnoreCase(final String s, final String prefix) {
        return s != null && prefix != null && s.regionMatches(true, 0, prefix, 0, prefix.length());
    }
}
