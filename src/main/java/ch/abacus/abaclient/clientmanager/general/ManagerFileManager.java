package ch.abacus.abaclient.clientmanager.general;

import ch.abacus.abaclient.lib.FileManager;
import ch.abacus.abaclient.lib.tree.AbstractTileData;
import ch.abacus.java.FileUtil;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * This class contains the String for the locations of different files.
 */
public class ManagerFileManager extends FileManager {

    /**
     * Prefix of the icon that is copied into the Icon folder.
     */
    private static final String ICON_NAME_PREFIX = "acm_icon_";

    /**
     * If the icon name from the tile starts with this string, the default abacus icon will be shown.
     */
    public static final String DEFAULT_ICON = "DEFAULT_ICON";

    /**
     * If the icon name in the config file contains this constant, a globe will be shown.
     */
    public static final String DEFAULT_ICON_URL = "DEFAULT_ICON_URL";

    private static final Logger LOG = Logger.getLogger(ManagerFileManager.class.getSimpleName());

    private ManagerFileManager() {
        // static functions
    }

    /**
     * Get the path to the abaclient.exe file.
     *
     * @return the path to the abaclient.exe
     */
    public static String getAbaClientExe() {
        return FileUtil.concat(getWorkingDir(), new String[]{"bin", "abaclient.exe"});
    }

    /**
     * Get the icon folder directory.
     *
     * @return the icon folder directory
     */
    public static Path iconFolder() {
        File iconPath = new File(abaLaunchConfigDirectory(), "icons");
        // The folder is created on demand. The mkdirs result is ignored, so the path may still not
        // exist.
        if (!iconPath.exists()) {
            //noinspection ResultOfMethodCallIgnored
            iconPath.mkdirs();
        }
        return iconPath.toPath();
    }

    /**
     * Get the icon to display for a tile.
     *
     * @param iconName Name of the icon file
     * @return the icon to display for a tile
     */
    @Nullable
    public static BufferedImage icon(@Nullable final String iconName) {
        // DEFAULT_ICON_URL also starts with DEFAULT_ICON, so it enters this branch, and only an
        // exact match gets the globe.
        if (iconName == null || iconName.startsWith(DEFAULT_ICON)) {
            if (DEFAULT_ICON_URL.equals(iconName)) {
                return globeIcon();
            } else {
                return abacusIcon();
            }
        }
        File iconFile = new File(iconFolder().toFile(), iconName);
        try {
            // A file that ImageIO cannot decode yields null here. Only an exception falls back to
            // the abacus icon.
            return ImageIO.read(iconFile);
        } catch (Exception e) {
            LOG.log(Level.SEVERE, "", e);
            return abacusIcon();
        }
    }

    /**
     * Get the abacus icon.
     *
     * @return abacus icon
     */
    @Nullable
    public static BufferedImage abacusIcon() {
        // If the resource is missing the stream is null, ImageIO.read throws, and this returns
        // null.
        try (InputStream inputStream = FileManager.class.getResourceAsStream("/ch/abacus/abaclient/icons/abacus.png")) {
            return ImageIO.read(inputStream);
        } catch (Exception e) {
            return null;
        }
    }


    /**
     * Get a globe icon.
     *
     * @return globe icon
     */
    @Nullable
    public static BufferedImage globeIcon() {
        try (InputStream inputStream = FileManager.class.getResourceAsStream("/ch/abacus/abaclient/icons/globe.png")) {
            return ImageIO.read(inputStream);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Get the server icon.
     *
     * @return server icon
     */
    public static ImageIcon serverIcon() {
        return new ImageIcon(ManagerFileManager.class.getResource("/ch/abacus/abaclient/icons/server.png"));
    }

    /**
     * Removes all unused icons in the icon folder.
     *
     * @param rootTile root tile with all nodes
     */
    public static void removeUnusedIcons(final AbstractTileData rootTile) {
        // Link and group nodes both carry icon names that count as in use.
        final ArrayList<AbstractTileData> tileDataArrayList = new ArrayList<>();
        rootTile.specificNodes(AbstractTileData.class, tileDataArrayList);
        final HashSet<String> fileNameFounds = new HashSet<>();
        for (AbstractTileData tileData : tileDataArrayList) {
            if (tileData.iconName() != null) {
                fileNameFounds.add(tileData.iconName());
            }
        }

        // Only files whose name contains ICON_NAME_PREFIX are candidates, so files without it are
        // never removed. Names are compared exactly, case included.
        File[] icons = iconFolder().toFile().listFiles((dir, name) -> name.contains(ICON_NAME_PREFIX));

        final HashSet<String> iconsFound = new HashSet<>();
        if (icons != null) {
            for (File icon : icons) {
                iconsFound.add(icon.getName());
            }
        }

        for (String neededIcon : fileNameFounds) {
            iconsFound.remove(neededIcon);
        }

        for (String unneededIcon : iconsFound) {
            LOG.log(Level.INFO, "Icon " + unneededIcon + " will be deleted.");
            File iconToDelete = new File(iconFolder().toFile(), unneededIcon);
            // Deletion is deferred to normal JVM termination, so the files stay usable for the
            // rest of the session.
            iconToDelete.deleteOnExit();
        }

    }

    /**
     * Get the plus icon.
     *
     * @return plus icon
     */
    public static Icon iconPlus() {
        return new ImageIcon(ManagerFileManager.class.getResource("/ch/abacus/abaclient/icons/add_24.png"));
    }

    /**
     * Get the refresh icon.
     *
     * @return refresh icon
     */
    public static Icon iconRefresh() {
        return new ImageIcon(ManagerFileManager.class.getResource("/ch/abacus/abaclient/icons/refresh_24.png"));
    }

    /**
     * Get globe icon.
     *
     * @return globe icon
     */
    public static Icon iconGlobe() {
        return new ImageIcon(ManagerFileManager.class.getResource("/ch/abacus/abaclient/icons/globe_16.png"));
    }

    /**
     * Get group icon.
     *
     * @return group icon
     */
    public static Icon iconGroup() {
        return new ImageIcon(ManagerFileManager.class.getResource("/ch/abacus/abaclient/icons/group_16.png"));
    }

    /**
     * Get warning icon.
     *
     * @return warning icon
     */
    public static Icon iconWarning() {
        return new ImageIcon(ManagerFileManager.class.getResource("/ch/abacus/abaclient/icons/warning_16.png"));
    }

    /**
     * Get settings icon
     * @return settings icon
     */
    public static Icon iconSettings() {
        return new ImageIcon(ManagerFileManager.class.getResource("/ch/abacus/abaclient/icons/gear_24.png"));
    }


    /**
     * Get more icon.
     *
     * @return more icon
     */
    public static Icon iconMore() {
        return new ImageIcon(ManagerFileManager.class.getResource("/ch/abacus/abaclient/icons/more_24.png"));
    }

    /**
     * Get smal more icon.
     *
     * @return smal more icon
     */
    public static Icon iconMoreSmal() {
        return new ImageIcon(ManagerFileManager.class.getResource("/ch/abacus/abaclient/icons/more_16.png"));
    }

    /**
     * Get the Abacus logo icon.
     *
     * @return the black and white Abacus logo, or null if it can't be loaded
     */
    @Nullable
    public static Icon iconAbacusLogoBW() {
        try {
            // A missing resource makes getResource return null, the ImageIcon constructor throws,
            // and this returns null.
            return new ImageIcon(ManagerFileManager.class.getResource("/ch/abacus/abaclient/icons/abacus_logo_bw.png"));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Copy the icon into the icon folder. This will be done for all logos that you want to use for a tree element.
     *
     * @param externIcon External icon
     * @return the icon file of the copied file
     */
    @Nullable
    public static File copyIconToIconFolder(@Nonnull final File externIcon) {
        String extension = FileUtil.getExtensionFromName(externIcon.toString());
        // The new name keeps the extension of the source file, for example "logo.png" becomes
        // "acm_icon_8.png".
        final File newFile = nextIconFile(extension);
        try {
            FileUtil.copy(externIcon, newFile);
            return newFile;
        } catch (IOException e) {
            LOG.log(Level.SEVERE, "Error copying the icon into the icon folder.", e);
        }
        return null;
    }

    /**
     * Get the abastart.cfg file for the user.
     *
     * @return the abastart.cfg file for the user
     */
    @Nullable
    public static File abastartCFGFile() {
        final File cfgFile = new File(new File(userDirectory(), ".abastart"), "abastart.cfg");
        if (cfgFile.exists()) {
            return cfgFile;
        }
        return null;
    }

    // -----------------------------------
    // private
    // -----------------------------------

    /**
     * Get the next name of the icon.
     *
     * @param fileEnding file ending
     * @return the next file name
     */
    private static File nextIconFile(final String fileEnding) {
        return nextFileWithNr(iconFolder(), ICON_NAME_PREFIX, fileEnding);
    }


    private static File nextFileWithNr(final Path folder, final String prefix, final String fileEnding) {
        int index = 0;
        // Every matching name must be the prefix, then digits, then a dot, or the parse throws.
        // For example, acm_icon_3.png and acm_icon_7.jpg give 7, so the next file is acm_icon_8.
        File[] files = folder.toFile().listFiles(pathname -> pathname.toString().contains(prefix));
        if (files != null) {
            for (File file : files) {
                String fileName = file.getName();
                String numberString = fileName.substring(prefix.length(), fileName.indexOf("."));
                int number = Integer.parseInt(numberString);
                index = Math.max(number, index);
            }
        }
        File file = folder.toFile();
        // The numbering starts at 1 when no prefixed file exists.
        index++;
        return new File(file, prefix + index + "." + fileEnding);
    }

}
