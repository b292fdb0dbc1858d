package ch.abacus.abaclient.lib.tree;

import java.awt.Color;
import java.awt.Point;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A node of the tile tree: a group or a link. Only groups hold children. Equality is object
 * identity, so a copied link is a tile of its own.
 */
public abstract class AbstractTileData {

    /**
     * Two fires of the same tile within this time count as a double-click.
     */
    private static final long DOUBLE_CLICK_MILLIS = 500;

    private String mName;
    private Color mColor = Color.GRAY;
    @Nullable
    private String mIconName;
    @Nullable
    private Point mCoordinates;
    /** Not stored; restored from the children lists when a tree is read. */
    @Nullable
    private transient AbstractTileData mParentTile;
    private transient long mLastFire;

    public String name() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    @Nonnull
    public Color color() {
        return mColor != null ? mColor : Color.GRAY;
    }

    public void setColor(@Nullable Color color) {
        // the color is never null
        mColor = color != null ? color : Color.GRAY;
    }

    @Nullable
    public String iconName() {
        return mIconName;
    }

    public void setIconName(@Nullable String iconName) {
        mIconName = iconName;
    }

    @Nullable
    public Point coordinates() {
        return mCoordinates;
    }

    public void setCoordinates(@Nullable Point coordinates) {
        mCoordinates = coordinates;
    }

    @Nullable
    public AbstractTileData parentTile() {
        return mParentTile;
    }

    public void setParentTile(@Nullable AbstractTileData parentTile) {
        mParentTile = parentTile;
    }

    /**
     * The children of this node; a link has none.
     */
    protected List<AbstractTileData> children() {
        return Collections.emptyList();
    }

    /**
     * Adds a child to this node.
     *
     * @param child     the new child
     * @param setParent true to set this node as the parent of the child
     */
    public void addChildren(@Nonnull AbstractTileData child, boolean setParent) {
        children().add(child);
        if (setParent) {
            child.setParentTile(this);
        }
    }

    public void removeChild(@Nonnull AbstractTileData child) {
        children().remove(child);
    }

    public Iterator<AbstractTileData> childTilesIterator() {
        return children().iterator();
    }

    /**
     * @return the greatest x and the greatest y among the children's coordinates, (-1, -1) without children
     */
    public Point extremePoint() {
        Point extreme = new Point(-1, -1);
        for (AbstractTileData child : children()) {
            if (child.coordinates() != null) {
                extreme.x = Math.max(extreme.x, child.coordinates().x);
                extreme.y = Math.max(extreme.y, child.coordinates().y);
            }
        }
        return extreme;
    }

    /**
     * The first free place, row by row, in rows of the given column count.
     *
     * @return the free place, (-1, -1) if there is none
     */
    public Point getEmptyPlace(int columns) {
        return getEmptyPlace(new Point(0, 0), columns);
    }

    /**
     * The free place nearest to the given point in rows of the given column count: the point
     * itself, else the next free place after it, else the first free place before it.
     *
     * @return the free place, (-1, -1) if there is none
     */
    public Point getEmptyPlace(@Nonnull Point near, int columns) {
        if (columns <= 0) {
            return new Point(-1, -1);
        }
        int rows = Math.max(extremePoint().y + 2, near.y + 1);
        int start = near.y * columns + Math.min(near.x, columns - 1);
        int cells = rows * columns;
        for (int i = 0; i < cells; i++) {
            int index = (start + i) % cells;
            Point place = new Point(index % columns, index / columns);
            if (!isPlaceTaken(place)) {
                return place;
            }
        }
        return new Point(-1, -1);
    }

    private boolean isPlaceTaken(Point place) {
        for (AbstractTileData child : children()) {
            if (place.equals(child.coordinates())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Collects all nodes of the given class below this node, at any depth.
     */
    public <T extends AbstractTileData> void specificNodes(@Nonnull Class<T> nodeClass, @Nonnull ArrayList<T> result) {
        for (AbstractTileData child : children()) {
            if (nodeClass.isInstance(child)) {
                result.add(nodeClass.cast(child));
            }
            child.specificNodes(nodeClass, result);
        }
    }

    /**
     * Collects all nodes below this node whose name contains the search string, ignoring case.
     */
    public void search(@Nonnull String searchString, @Nonnull ArrayList<AbstractTileData> result) {
        String pattern = searchString.toLowerCase(Locale.ROOT);
        for (AbstractTileData child : children()) {
            if (child.name() != null && child.name().toLowerCase(Locale.ROOT).contains(pattern)) {
                result.add(child);
            }
            child.search(searchString, result);
        }
    }

    /**
     * @return true if this tile was fired a moment ago (a double-click)
     */
    public boolean isShortlyFired() {
        return System.currentTimeMillis() - mLastFire < DOUBLE_CLICK_MILLIS;
    }

    public void registerFire() {
        mLastFire = System.currentTimeMillis();
    }
}
