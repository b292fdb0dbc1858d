/*
 * Holds a tile that points at a URI, plus the result of probing its server and an optional
 * maintenance notice. The probe result is a nullable ServerInfo. isReachable and serverVersion
 * delegate to it and return false or null while it is unset, so callers need no null check.
 */
package ch.abacus.abaclient.lib.tree;

import ch.abacus.java.Version;

import java.net.URI;

import javax.annotation.Nullable;

/**
 * A link to a server installation, or to any web address when it is URL only.
 */
public class LinkTileData extends AbstractTileData {

    private URI mURI;
    private boolean mURLOnly;
    @Nullable
    private ServerInfo mServerInfo;
    /**
     * Neither constructor sets this, so it starts false until setShowMaintenance is called.
     */
    private boolean mShowMaintenance;
    @Nullable
    private MaintenanceInfo mMaintenanceInfo;

    /**
     * Delegates to the full constructor with no icon, no server info and urlOnly false.
     */
    public LinkTileData(String name, URI uri) {
        this(name, uri, null, null, false);
    }

    public LinkTileData(String name, URI uri, @Nullable String iconName, @Nullable ServerInfo serverInfo, boolean urlOnly) {
        setName(name);
        setIconName(iconName);
        mURI = uri;
        mServerInfo = serverInfo;
        mURLOnly = urlOnly;
    }

    public URI URI() {
        return mURI;
    }

    public void setURI(URI uri) {
        mURI = uri;
    }

    public boolean isURLOnly() {
        return mURLOnly;
    }

    @Nullable
    public ServerInfo serverInfo() {
        return mServerInfo;
    }

    public void setServerInfo(@Nullable ServerInfo serverInfo) {
        mServerInfo = serverInfo;
    }

    /**
     * Same effect as setServerInfo(null). Afterwards hasServerInfos, isReachable and serverVersion
     * report false, false and null.
     */
    public void resetServerInfo() {
        mServerInfo = null;
    }

    public boolean hasServerInfos() {
        return mServerInfo != null;
    }

    public boolean isReachable() {
        return mServerInfo != null && mServerInfo.isReachable();
    }

    @Nullable
    public Version serverVersion() {
        return mServerInfo != null ? mServerInfo.version() : null;
    }

    public boolean isShowMaintenance() {
        return mShowMaintenance;
    }

    public void setShowMaintenance(boolean showMaintenance) {
        mShowMaintenance = showMaintenance;
    }

    @Nullable
    public MaintenanceInfo getMaintenanceInfo() {
        return mMaintenanceInfo;
    }

    public void setMaintenanceInfo(@Nullable MaintenanceInfo maintenanceInfo) {
        mMaintenanceInfo = maintenanceInfo;
    }
}
