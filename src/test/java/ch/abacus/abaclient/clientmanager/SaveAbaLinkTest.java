/*
 * Creates a link, opens its tile's popup menu, runs the item that saves the link as a file,
 * answers the Swing file chooser and reads the written file. The menu item is found by its text
 * from NlsMap, so the lookup follows the language that NlsMap returns. The file is named without
 * an extension, and the test expects .abalink appended and a single url= line holding the link's
 * URI.
 */
package ch.abacus.abaclient.clientmanager;

import static org.junit.jupiter.api.Assertions.assertEquals;

import ch.abacus.abaclient.clientmanager.tile.TileView;
import ch.abacus.abaclient.clientmanager.tile.fronttiles.LinkTile;
import ch.abacus.abaclient.lib.nls.NlsMap;
import ch.abacus.abaclient.lib.tree.AbstractTileData;
import ch.abacus.abaclient.lib.tree.LinkTileData;

import java.awt.Window;
import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * Job 18: the link menu saves the link as a file the client program opens, where the user chose.
 */
class SaveAbaLinkTest {

    /**
     * The chooser sits inside a dialog window, so each showing window is searched; null until one
     * is up.
     */
    private static JFileChooser showingChooser() {
        for (Window window : Window.getWindows()) {
            JFileChooser chooser = window.isShowing() ? (JFileChooser) TestSupport.find(window, c -> c instanceof JFileChooser) : null;
            if (chooser != null) {
                return chooser;
            }
        }
        return null;
    }

    @Test
    void linkMenuSavesTheAbalinkFileTheUserChose() throws Exception {
        Path home = TestSupport.freshHome();
        TileView tileView = TestSupport.showTileView();
        LinkTileData link = new LinkTileData("Server", URI.create("https://localhost:8443/portal"));
        SwingUtilities.invokeAndWait(() -> {
            AbstractTileData root = tileView.treeModel().parentTile();
            // The link is placed at a free cell that the root reports.
            link.setCoordinates(root.getEmptyPlace(3));
            root.addChildren(link, true);
            tileView.modelChangeEventDispatcher().dispatchReset();
        });
        TestSupport.settle();

        // the menu item opens a modal file dialog, so it is clicked from a later event
        SwingUtilities.invokeAndWait(() -> {
            // Matched by identity with this link object, so a tile showing other data is never
            // picked.
            LinkTile tile = (LinkTile) TestSupport.find(tileView, c -> c instanceof LinkTile && ((LinkTile) c).abstractTileData() == link);
            JMenuItem item = (JMenuItem) TestSupport.find(tile.createPopupMenu(), c -> c instanceof JMenuItem
                    && NlsMap.getNlsText("VERKNUEPFUNG_ALS_ABALINK_DATEI_SPEICHERN").equals(((JMenuItem) c).getText()));
            SwingUtilities.invokeLater(item::doClick);
        });
        // the user names the file and saves
        TestSupport.await(() -> showingChooser() != null);
        SwingUtilities.invokeAndWait(() -> {
            JFileChooser chooser = showingChooser();
            // Named without an extension; the file checked below has .abalink appended.
            chooser.setSelectedFile(new File(home.toFile(), "server"));
            chooser.approveSelection();
        });

        File saved = new File(home.toFile(), "server.abalink");
        TestSupport.await(saved::isFile);
        // trim drops the line ending, so only the single url= line is compared.
        assertEquals("url=https://localhost:8443/portal", Files.readString(saved.toPath()).trim());
    }
}
