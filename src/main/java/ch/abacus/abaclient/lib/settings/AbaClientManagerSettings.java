/*
 * Holds the manager state that SettingsHandler stores as JSON. The keys are the field names
 * without their m prefix, so renaming a field changes its stored key.
 */
package ch.abacus.abaclient.lib.settings;

import ch.abacus.abaclient.lib.nls.NlsMap;
import ch.abacus.abaclient.lib.tree.GroupTileData;

import java.awt.Rectangle;
import java.time.LocalDateTime;

import javax.annotation.Nullable;

/**
 * The settings of the manager: the tile tree, the tile size and the window bounds.
 */
public class AbaClientManagerSettings {

    /**
     * Stays null until first asked for, which includes when the JSON has no entry for it.
     */
    private GroupTileData mRootTile;
    private TileSize mTileSize = TileSize.Medium;
    @Nullable
    private Rectangle mManagerBounds;
    /**
     * Null means the manager's files have not been cleaned yet.
     */
    @Nullable
    private LocalDateTime mLastCleaningDoneManager;

    /**
     * @return the top-level group, created on first use
     */
    public GroupTileData getRootTile() {
        // The new group is kept, so the next save writes it.
        if (mRootTile == null) {
            mRootTile = new GroupTileData();
            mRootTile.setName(NlsMap.getNlsText("START"));
        }
        return mRootTile;
    }

    public TileSize getTileSize() {
        // Falls back to Medium when the field was read from JSON as null.
        return mTileSize != null ? mTileSize : TileSize.Medium;
    }

    public void setTileSize(TileSize tileSize) {
        mTileSize = tileSize;
    }

    @Nullable
    public Rectangle getManagerBounds() {
        return mManagerBounds;
    }

    public void setManagerBounds(@Nullable Rectangle managerBounds) {
        mManagerBounds = managerBounds;
    }

    @Nullable
    public LocalDateTime getLastCleaningDoneManager() {
        return mLastCleaningDoneManager;
    }

    public void setLastCleaningDoneManager(@Nullable LocalDateTime lastCleaningDoneManager) {
        mLastCleaningDoneManager = lastCleaningDoneManager;
    }
}
