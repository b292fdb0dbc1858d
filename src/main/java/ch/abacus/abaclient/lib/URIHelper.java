package ch.abacus.abaclient.lib;

import java.net.URI;
import java.net.URISyntaxException;

import javax.annotation.Nullable;

/**
 * The addresses of a server: its base, the page the client opens and the info files it
 * publishes.
 */
public final class URIHelper {

    private static final String VERSIONS_PATH = "/api/version.json";
    private static final String MAINTENANCE_PATH = "/api/maintenance.json";

    private URIHelper() {
        // static functions
    }

    /**
     * @return scheme, host and port of the given URI, null if there is none
     */
    @Nullable
    public static URI getBaseURI(@Nullable URI uri) {
        return withPath(uri, null);
    }

    /**
     * @return the start page of the server that the client opens
     */
    @Nullable
    public static URI refactorURIForClient(@Nullable URI baseURI) {
        return withPath(baseURI, "/");
    }

    @Nullable
    public static URI createVersionsURL(@Nullable URI baseURI) {
        return withPath(baseURI, VERSIONS_PATH);
    }

    @Nullable
    public static URI createMaintenanceURL(@Nullable URI baseURI) {
        return withPath(baseURI, MAINTENANCE_PATH);
    }

    @Nullable
    private static URI withPath(@Nullable URI uri, @Nullable String path) {
        if (uri == null || uri.getScheme() == null) {
            return null;
        }
        try {
            return new URI(uri.getScheme(), null, uri.getHost(), uri.getPort(), path, null, null);
        } catch (URISyntaxException e) {
            return null;
        }
    }
}
