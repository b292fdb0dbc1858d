/*
 * Presents the children of one parent tile as a grid, with the parent chosen through
 * setParentTile. The grid size comes from the parent's extreme point, and children are found by
 * their stored coordinates. parentTiles walks parent links up to the root to give the path to the
 * current level.
 */
package ch.abacus.abaclient.clientmanager.models;

import ch.abacus.abaclient.lib.tree.AbstractTileData;

import java.awt.Point;
import java.util.Iterator;
import java.util.LinkedList;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The default model
 *
 */
public class TreeTileModel extends AbstractTileDataModel {

    private AbstractTileData mParentTile;

    @Override
    public int rowCount() {
        if (mParentTile == null) {
            return 0;
        }
        // The extreme point is treated as the largest zero-based coordinate, so adding 1 turns it
        // into a count.
        return mParentTile.extremePoint().y + 1;
    }

    @Override
    public int columnCount() {
        if (mParentTile == null) {
            return 0;
        }
        return mParentTile.extremePoint().x + 1;
    }

    @Override
    @Nullable
    public AbstractTileData tileData(@Nonnull Point coordinate) {
        // Linear scan over the children: children without coordinates are skipped, and the first
        // child with equal coordinates wins.
        Iterator<AbstractTileData> it = mParentTile.childTilesIterator();
        while (it.hasNext()) {
            AbstractTileData child = it.next();
            if (child.coordinates() != null && child.coordinates().equals(coordinate)) {
                return child;
            }
        }
        return null;
    }

    public void setParentTile(@Nonnull AbstractTileData parentTile) {
        mParentTile = parentTile;
    }

    public AbstractTileData parentTile() {
        return mParentTile;
    }

    /**
     * Returns a stack of all parents until the root node
     *
     * @return the list of all parents as LinkedList
     */
    public LinkedList<AbstractTileData> parentTiles() {
        // Built root first: for root, A, B with B as parent, the list grows [B], then [A, B], then
        // [root, A, B], so the last element is always the current parent.
        LinkedList<AbstractTileData> retList = new LinkedList<>();
        retList.add(mParentTile);
        AbstractTileData currentTileData = mParentTile;

        while (currentTileData.parentTile() != null) {
            currentTileData = currentTileData.parentTile();
            retList.addFirst(currentTileData);
        }
        return retList;
    }
}
