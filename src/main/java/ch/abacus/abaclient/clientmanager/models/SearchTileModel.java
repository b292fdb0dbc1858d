/*
 * Lays out the tiles found by a search as a grid for the tile view. searchString replaces the
 * result list with the matches collected from the root tile. The grid is then read row by row
 * using the view's current column count, so a change in column count reflows the results.
 */
package ch.abacus.abaclient.clientmanager.models;

import ch.abacus.abaclient.clientmanager.tile.TileView;
import ch.abacus.abaclient.lib.tree.AbstractTileData;

import java.awt.Point;
import java.util.ArrayList;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Returns the result tiles for search
 *
 */
public class SearchTileModel extends AbstractTileDataModel {

    private final AbstractTileData mRootTile;
    private final ArrayList<AbstractTileData> mResultList;
    private final TileView mView;

    public SearchTileModel(AbstractTileData rootTile, TileView tileView) {
        mRootTile = rootTile;
        mView = tileView;
        mResultList = new ArrayList<>();
    }

    /**
     * Search a String starting at the root tile and collect the results
     *
     * @param searchString string to search
     */
    public void searchString(@Nonnull String searchString) {
        mResultList.clear();
        mRootTile.search(searchString, mResultList);
    }

    @Override
    public int rowCount() {
        if (mResultList.isEmpty()) {
            return 0;
        }
        // Rounds up: 7 results in 3 columns give 7/3 = 2 plus signum(7%3 = 1) = 1, so 3 rows,
        // while 6 results give exactly 2 rows.
        return (mResultList.size() / columnCount()) + Integer.signum(mResultList.size() % columnCount());
    }

    @Override
    public int columnCount() {
        return mView.columnCount();
    }

    @Override
    @Nullable
    public AbstractTileData tileData(@Nonnull Point coordinate) {
        // Row-major index: with 3 columns, point (x=1, y=2) maps to 2*3+1 = 7, which with 7
        // results is out of range and returns null.
        int posInResult = coordinate.y * columnCount() + coordinate.x;

        if (posInResult >= 0 && posInResult < mResultList.size()) {
            return mResultList.get(posInResult);
        }

        return null;
    }
}
