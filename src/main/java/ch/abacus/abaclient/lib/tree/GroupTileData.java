/*
 * Holds a group tile's child tiles in one list that is never replaced. Both the public
 * childTiles() and the overridden children() return that same list, so edits made through one are
 * seen through the other and by the base class.
 */
package ch.abacus.abaclient.lib.tree;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

/**
 * A group of tiles.
 */
public class GroupTileData extends AbstractTileData {

    private final ArrayList<AbstractTileData> mChildTiles = new ArrayList<>();

    public GroupTileData() {
    }

    public GroupTileData(String name, Color color, @Nullable String iconName) {
        setName(name);
        setColor(color);
        setIconName(iconName);
    }

    /**
     * @return the children, a mutable list
     */
    public List<AbstractTileData> childTiles() {
        return mChildTiles;
    }

    @Override
    protected List<AbstractTileData> children() {
        return mChildTiles;
    }
}
