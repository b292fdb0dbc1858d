package ch.abacus.abaclient.clientmanager.models;

import ch.abacus.abaclient.lib.tree.AbstractTileData;

import java.awt.Point;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Abstract model to obtain the view data
 *
 */
public abstract class AbstractTileDataModel {

    /**
     * Get the count of rows the model has
     *
     * @return amount of rows
     */
    public abstract int rowCount();

    /**
     * Get the count of columns the model has
     *
     * @return amount of columns, has to match with the UI definition
     */
    public abstract int columnCount();

    /**
     * Get the tile data at the given position in the view
     *
     * @return the tile data at that position, or null if there is none
     */
    @Nullable
    public abstract AbstractTileData tileData(@Nonnull Point coordinate);
}
