/*
 * Immutable pair of a title and a text, set once in the constructor and read back through the two
 * getters.
 */
package ch.abacus.abaclient.lib.tree;

/**
 * The maintenance notice a server shows.
 */
public class MaintenanceInfo {

    private final String mTitle;
    private final String mText;

    public MaintenanceInfo(String title, String text) {
        mTitle = title;
        mText = text;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getText() {
        return mText;
    }
}
