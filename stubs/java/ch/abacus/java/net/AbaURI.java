// Replacement of the maker's general library (not served by any registry), written for this project from its callers.
package ch.abacus.java.net;

import java.net.URI;

/** Wraps the URI of a link. */
public class AbaURI {

    private final URI mURI;

    public AbaURI(final URI uri) {
        mURI = uri;
    }

    @Override
    public String toString() {
        return String.valueOf(mURI);
    }
}
