/*
 * Unit tests of the tile tree's rules on plain data objects, with no window: free grid places and
 * the extent of a group read through TreeTileModel, recursive search and collection by type, the
 * fire guard's timing, a Gson round trip of a nested tree, and NlsMap lookups. Each test builds
 * its own small tree, mostly with the link helper.
 */
package ch.abacus.abaclient.lib;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.abacus.abaclient.clientmanager.models.TreeTileModel;
import ch.abacus.abaclient.lib.nls.NlsMap;
import ch.abacus.abaclient.lib.settings.GsonFactory;
import ch.abacus.abaclient.lib.tree.AbstractTileData;
import ch.abacus.abaclient.lib.tree.GroupTileData;
import ch.abacus.abaclient.lib.tree.LinkTileData;

import com.google.gson.Gson;

import java.awt.Color;
import java.awt.Point;
import java.net.URI;
import java.util.ArrayList;

import org.junit.jupiter.api.Test;

/**
 * The rules of the tile tree the jobs rest on: free places, the grid's extent, search, the
 * double-click guard, writing and reading whole trees, and the texts.
 */
class TreeRulesTest {

    private static LinkTileData link(String name, int x, int y) {
        LinkTileData link = new LinkTileData(name, URI.create("https://" + name + ".example"));
        link.setCoordinates(new Point(x, y));
        return link;
    }

    @Test
    void freePlacesAndExtent() {
        GroupTileData group = new GroupTileData("g", Color.RED, null);
        TreeTileModel model = new TreeTileModel();
        model.setParentTile(group);
        assertEquals(0, model.rowCount());
        assertEquals(0, model.columnCount());
        // An empty group has no rows or columns, so the first free place is (0, 0).
        assertEquals(new Point(0, 0), group.getEmptyPlace(3));

        group.addChildren(link("a", 0, 0), true);
        group.addChildren(link("b", 1, 0), true);
        group.addChildren(link("c", 4, 1), true);
        // The extreme point takes the largest x and the largest y among the children: with a
        // (0,0), b (1,0) and c (4,1) it is (4, 1).
        assertEquals(new Point(4, 1), group.extremePoint());
        // Rows are max y + 1 = 2 and columns are max x + 1 = 5, even though c lies outside the
        // width of 3 used below.
        assertEquals(2, model.rowCount());
        assertEquals(5, model.columnCount());
        assertEquals("c", model.tileData(new Point(4, 1)).name());
        assertNull(model.tileData(new Point(2, 0)));

        // With a width of 3, the scan goes along row 0: (0,0) and (1,0) are taken, so (2,0) is the
        // first free place.
        assertEquals(new Point(2, 0), group.getEmptyPlace(3));
        // A start point that is free is returned as it is.
        assertEquals(new Point(2, 1), group.getEmptyPlace(new Point(2, 1), 3));
        // a taken place gives the next free one after it
        group.addChildren(link("d", 2, 0), true);
        // Starting at (1,0), both (1,0) and (2,0) are taken, so with 3 columns the scan wraps to
        // (0,1).
        assertEquals(new Point(0, 1), group.getEmptyPlace(new Point(1, 0), 3));
        // A width of 0 has no place at all and gives (-1, -1).
        assertEquals(new Point(-1, -1), group.getEmptyPlace(0));
    }

    @Test
    void searchAndSpecificNodesReachTheWholeTree() {
        GroupTileData root = new GroupTileData("root", Color.RED, null);
        GroupTileData sub = new GroupTileData("Servers", Color.BLUE, null);
        root.addChildren(sub, true);
        root.addChildren(link("Alpha", 0, 0), true);
        sub.addChildren(link("alphabet", 0, 0), true);

        ArrayList<AbstractTileData> found = new ArrayList<>();
        // The match ignores case and goes into the subgroup: "Alpha" and "alphabet" are found,
        // while the groups "root" and "Servers" are not.
        root.search("ALPHA", found);
        assertEquals(2, found.size());

        ArrayList<LinkTileData> links = new ArrayList<>();
        // Only LinkTileData nodes at any depth are collected, which gives two here.
        root.specificNodes(LinkTileData.class, links);
        assertEquals(2, links.size());
    }

    @Test
    void doubleClickGuard() throws Exception {
        LinkTileData link = link("a", 0, 0);
        assertFalse(link.isShortlyFired());
        link.registerFire();
        assertTrue(link.isShortlyFired());
        // The guard's window ends before 600 ms, so after this sleep the link counts as not fired
        // again.
        Thread.sleep(600);
        assertFalse(link.isShortlyFired());
    }

    @Test
    void nestedTreeRoundTripKeepsTypesAndParents() {
        GroupTileData root = new GroupTileData("root", new Color(0x1098ad), "DEFAULT_ICON");
        GroupTileData sub = new GroupTileData("sub", Color.RED, null);
        sub.setCoordinates(new Point(1, 0));
        root.addChildren(sub, true);
        LinkTileData link = new LinkTileData("web", URI.create("https://www.example.ch"), "DEFAULT_ICON_URL", null, true);
        link.setCoordinates(new Point(2, 3));
        link.setShowMaintenance(true);
        sub.addChildren(link, true);

        Gson gson = GsonFactory.createAbaClientManagerGson();
        // The tree is read back as GroupTileData; the casts and assertSame checks show that
        // subclass types come back and that each child's parent is set again to the read object.
        GroupTileData read = gson.fromJson(gson.toJson(root), GroupTileData.class);

        GroupTileData readSub = (GroupTileData) read.childTiles().get(0);
        LinkTileData readLink = (LinkTileData) readSub.childTiles().get(0);
        assertSame(read, readSub.parentTile());
        assertSame(readSub, readLink.parentTile());
        assertEquals(new Color(0x1098ad), read.color());
        assertEquals(new Point(1, 0), readSub.coordinates());
        assertEquals(new Point(2, 3), readLink.coordinates());
        assertEquals(URI.create("https://www.example.ch"), readLink.URI());
        assertTrue(readLink.isURLOnly());
        assertTrue(readLink.isShowMaintenance());
        assertEquals("DEFAULT_ICON_URL", readLink.iconName());
    }

    @Test
    void textsTakeTheirArgumentsAndUnknownKeysComeBack() {
        // The arguments fill the text's placeholders in order: "Test" first, then the address.
        assertEquals("Verknüpfung Test erstellt: https://x.ch",
                NlsMap.getNlsText("VERKNUEPFUNG_ERSTELLT_1_2", new String[]{"Test", "https://x.ch"}));
        assertEquals("Frage", NlsMap.getNlsText("FRAGE"));
        // A key with no text comes back unchanged.
        assertEquals("NO_SUCH_KEY", NlsMap.getNlsText("NO_SUCH_KEY"));
    }
}
