// Replacement of the maker's general library (not served by any registry), written for this project from its callers.
package ch.abacus.java;

/** A dot separated version like "2024.00.1234" (major.minor.build). */
public final class Version implements Comparable<Version> {

    private final String mText;
    private final int[] mParts;

    private Version(final String text, final int[] parts) {
        mText = text;
        mParts = parts;
    }

    /** @return the version, or null if text is not dot separated numbers */
    public static Version parse(final String text) {
        if (text == null) {
            return null;
        }
        final String trimmed = text.trim();
        final String[] tokens = trimmed.split("\\.", -1);
        final int[] parts = new int[tokens.length];
        try {
            for (int i = 0; i < tokens.length; i++) {
                parts[i] = Integer.parseInt(tokens[i]);
            }
        } catch (NumberFormatException e) {
            return null;
        }
        return new Version(trimmed, parts);
    }

    public int getMajor() {
        return mParts[0];
    }

    /** @return this version without its build part (the third), or itself if it has none */
    public Version getVersionWithoutBuild() {
        if (mParts.length < 3) {
            return this;
        }
        return parse(mText.substring(0, mText.lastIndexOf('.')));
    }

    /** @return the text as given, e.g. "2024.00" */
    public String getText() {
        return mText;
    }

    @Override
    public String toString() {
        return mText;
    }

    /** Compares numerically part by part; a missing part counts as 0. */
    @Override
    public int compareTo(final Version other) {
        final int n = Math.max(mParts.length, other.mParts.length);
        for (int i = 0; i < n; i++) {
            final int a = i < mParts.length ? mParts[i] : 0;
            final int b = i < other.mParts.length ? other.mParts[i] : 0;
            if (a != b) {
                return Integer.compare(a, b);
            }
        }
        return 0;
    }
}
