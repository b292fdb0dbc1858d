/*
 * Records a server probe result as immutable, possibly null values: login result type, version and
 * patch date. Reachability depends only on the login result type being non-null.
 * serverNotReachable builds the all-null instance, and any instance with a type counts as
 * reachable even without a version or patch date.
 */
package ch.abacus.abaclient.lib.tree;

import ch.abacus.java.Version;

import java.time.LocalDate;

import javax.annotation.Nullable;

/**
 * What the probe of a link's server found out.
 */
public class ServerInfo {

    public enum ServerLoginResultType {
        LoginResultTypeLink,
        LoginResultTypeJnlp
    }

    /** Null when the server was not reachable. */
    @Nullable
    private final ServerLoginResultType mLoginResultType;
    @Nullable
    private final Version mVersion;
    @Nullable
    private final LocalDate mPatchDate;

    public ServerInfo(@Nullable ServerLoginResultType loginResultType, @Nullable Version version, @Nullable LocalDate patchDate) {
        mLoginResultType = loginResultType;
        mVersion = version;
        mPatchDate = patchDate;
    }

    public static ServerInfo serverNotReachable() {
        return new ServerInfo(null, null, null);
    }

    public boolean isReachable() {
        return mLoginResultType != null;
    }

    @Nullable
    public Version version() {
        return mVersion;
    }

    @Nullable
    public LocalDate patchDate() {
        return mPatchDate;
    }
}
