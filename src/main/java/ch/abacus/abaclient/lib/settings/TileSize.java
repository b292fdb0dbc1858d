/*
 * Sets the pixel measures of the tiles for each of the three sizes. The settings JSON stores the
 * constant's name, so after a rename of Smal, Medium or Large the stored choices no longer match
 * and read back as Medium.
 */
package ch.abacus.abaclient.lib.settings;

/**
 * The three tile sizes of the grid. All sizes in pixels; the border is the gap around a tile.
 */
public enum TileSize {
    Smal(210, 160, 5, 16, 24, 24),
    /**
     * Medium gives tiles 225 by 180 with an 8 pixel border, a btnWidth of 16 and 32 by 32 images.
     */
    Medium(225, 180, 8, 16, 32, 32),
    Large(240, 220, 10, 24, 48, 48);

    private final int mWidth;
    private final int mHeight;
    private final int mBorder;
    private final int mBtnWidth;
    private final int mImageWidth;
    private final int mImageHeight;

    TileSize(int width, int height, int border, int btnWidth, int imageWidth, int imageHeight) {
        mWidth = width;
        mHeight = height;
        mBorder = border;
        mBtnWidth = btnWidth;
        mImageWidth = imageWidth;
        mImageHeight = imageHeight;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public int getBorder() {
        return mBorder;
    }

    public int getBtnWidth() {
        return mBtnWidth;
    }

    public int getImageWidth() {
        return mImageWidth;
    }

    public int getImageHeight() {
        return mImageHeight;
    }
}
