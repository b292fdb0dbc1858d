/*
 * A label that shows a tile icon scaled to fit the image box of the configured tile size while
 * keeping its aspect ratio. An empty file name shows the default icon, and setting a name loads
 * and scales the image at once. When loading returns null, the label keeps whatever icon it
 * already had.
 */
package ch.abacus.abaclient.clientmanager.tile.fronttiles;

import ch.abacus.abaclient.clientmanager.general.GlobalAbaClientManager;
import ch.abacus.abaclient.clientmanager.general.ManagerFileManager;
import ch.abacus.abaclient.lib.settings.TileSize;
import ch.abacus.java.StringUtil;

import java.awt.Image;
import java.awt.image.BufferedImage;

import javax.annotation.Nullable;
import javax.swing.ImageIcon;
import javax.swing.JLabel;

/**
 * Das Icon einer Kachel, auf die Kachelgrösse skaliert
 */
public class LinkIcon extends JLabel  {


    /**
     * Starts empty so that the constructor shows the default icon.
     */
    private String mIconFileName = "";

    public LinkIcon() {
        setIcon();
    }

    @Nullable
    private Image getImage() {
        if (StringUtil.isEmpty(mIconFileName)) {
            return scaleImage(ManagerFileManager.abacusIcon());
        } else {
            return scaleImage(ManagerFileManager.icon(mIconFileName));
        }
    }

    public String iconFileName() {
        return mIconFileName;
    }


    public void setIconFileName(String iconFileName) {
        mIconFileName = iconFileName;
        setIcon();
    }

    /**
     * A null image leaves the current icon in place, so setting a name that fails to load after a
     * good one keeps the old picture.
     */
    private void setIcon() {
        Image image = getImage();
        if (image != null) {
            setIcon(new ImageIcon(image));
        }
    }

    @Nullable
    private Image scaleImage(@Nullable BufferedImage original) {

        if (original == null) {
            return original;
        }

        int orgWidth = original.getWidth();
        int orgHeight = original.getHeight();

        // The settings are read on each call, so only icons loaded after a tile size change use
        // the new size.
        TileSize tileSize = GlobalAbaClientManager.getInstance().getAbaClientManagerSettings().getTileSize();
        int imageWidth = tileSize.getImageWidth();
        int imageHeight = tileSize.getImageHeight();

        double scaleWidht = (double)imageWidth/orgWidth;
        double scaleHeigth = (double)imageHeight/orgHeight;
        // The smaller factor makes the image fit both limits: a 200x100 image in a 64x64 box gives
        // factors 0.32 and 0.64, so it becomes 64x32. Smaller images are scaled up, and the int
        // cast truncates.
        double minScale = Math.min(scaleWidht, scaleHeigth);
        int scaledWidth = (int)(orgWidth*minScale);
        int scaledHeight = (int)(orgHeight*minScale);
        return original.getScaledInstance(scaledWidth, scaledHeight,  Image.SCALE_SMOOTH);
    }
}
