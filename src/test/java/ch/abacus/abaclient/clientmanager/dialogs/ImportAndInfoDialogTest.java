/*
 * Writes a properties XML start configuration into a new home, opens the import hover panel,
 * presses its import button and checks the created group, its links, the panel's log text and the
 * saved settings. The second test builds the server information dialog on the event thread for a
 * link with server info and one without, collects every label text, and checks the version, the
 * formatted patch date and the unknown text.
 */
package ch.abacus.abaclient.clientmanager.dialogs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.abacus.abaclient.clientmanager.TestSupport;
import ch.abacus.abaclient.clientmanager.tile.TileView;
import ch.abacus.abaclient.lib.tree.GroupTileData;
import ch.abacus.abaclient.lib.tree.LinkTileData;
import ch.abacus.abaclient.lib.tree.ServerInfo;
import ch.abacus.java.Version;

import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * Job 22, the import of the user's start configuration, and job 23, the server information dialog.
 */
class ImportAndInfoDialogTest {

    /**
     * Three links in two groups: btn1 in group 1 with an explicit port, btn2 and btn3 in group 2
     * without one; only btn1 and btn2 are expected to be imported.
     */
    private static final String CFG = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<!DOCTYPE properties SYSTEM \"http://java.sun.com/dtd/properties.dtd\">\n<properties>\n"
            + "<entry key=\"grp_1.name\">Produktion</entry>\n<entry key=\"grp_2.name\">Test</entry>\n"
            + "<entry key=\"btn1_btn_grp\">1</entry>\n<entry key=\"btn1.url\">https://prod.example.ch/app/start</entry>\n"
            + "<entry key=\"btn1.title\">Prod</entry>\n<entry key=\"btn1.port\">8443</entry>\n"
            + "<entry key=\"btn2_btn_grp\">2</entry>\n<entry key=\"btn2.url\">http://test.example.ch</entry>\n"
            + "<entry key=\"btn2.title\">Test-Server</entry>\n"
            + "<entry key=\"btn3_btn_grp\">2</entry>\n<entry key=\"btn3.url\">https://www.example.ch/portal</entry>\n"
            + "<entry key=\"btn3.title\">Portal</entry>\n</properties>\n";

    @Test
    void importOfTheUsersStartConfiguration() throws Exception {
        Path home = TestSupport.freshHome();
        Files.createDirectories(home.resolve(".abastart"));
        Files.writeString(home.resolve(".abastart/abastart.cfg"), CFG);
        TileView tileView = TestSupport.showTileView();

        // Called from the test thread; the panel is awaited afterwards.
        tileView.hoverController().showAbaStartImportPane();
        TestSupport.await(() -> TestSupport.find(tileView, c -> c instanceof HoverAbaStartImportPanel) != null);
        HoverAbaStartImportPanel panel = (HoverAbaStartImportPanel) TestSupport.find(tileView, c -> c instanceof HoverAbaStartImportPanel);
        // A label ending in abastart.cfg shows the panel found the file written above.
        assertNotNull(TestSupport.find(panel, c -> c instanceof JLabel && ((JLabel) c).getText().endsWith("abastart.cfg")));
        // The button is found by its literal text, not by an NLS key.
        SwingUtilities.invokeAndWait(() -> ((JButton) TestSupport.find(panel,
                c -> c instanceof JButton && "Importieren".equals(((JButton) c).getText()))).doClick());
        TestSupport.settle();

        // The fresh view's top level was empty, so its first child is the group the import
        // created.
        GroupTileData imported = (GroupTileData) tileView.treeModel().parentTile().childTilesIterator().next();
        assertEquals("Verknüpfungen der Startkonfiguration", imported.name());
        assertEquals(2, imported.childTiles().size());
        ArrayList<LinkTileData> links = new ArrayList<>();
        // specificNodes fills the list with the LinkTileData nodes found under the group.
        imported.specificNodes(LinkTileData.class, links);
        List<String> uris = new ArrayList<>();
        links.forEach(link -> uris.add(link.name() + " " + link.URI()));
        // A port key is appended to the URI, so btn1 becomes its host with 8443; btn2 has none and
        // its http URI gets 80.
        assertTrue(uris.contains("Prod https://prod.example.ch:8443"), uris.toString());
        assertTrue(uris.contains("Test-Server http://test.example.ch:80"), uris.toString());
        // Exactly two links, so btn3 is absent, as the "nicht importiert" log line reports.
        assertEquals(2, uris.size());
        String log = ((JTextArea) TestSupport.find(panel, c -> c instanceof JTextArea)).getText();
        assertTrue(log.contains("Gruppe Produktion erstellt") && log.contains("nicht importiert"), log);
        // The import is saved to the settings file without a further step.
        assertTrue(Files.readString(home.resolve(".abalaunch/clientmanager.json")).contains("Test-Server"));
    }

    @Test
    void serverInformationDialogShowsVersionAndPatchDateOrUnknown() throws Exception {
        TestSupport.freshHome();
        LinkTileData known = new LinkTileData("a", URI.create("https://a.example.ch"));
        // Only this link has server info; the other must show the unknown text instead.
        known.setServerInfo(new ServerInfo(ServerInfo.ServerLoginResultType.LoginResultTypeLink,
                Version.parse("2024.00.1234"), LocalDate.of(2024, 11, 5)));
        LinkTileData unknown = new LinkTileData("b", URI.create("https://b.example.ch"));
        List<String> texts = new ArrayList<>();
        // Each dialog with no owner is shown and disposed on the event thread; find serves only to
        // visit every component, as its predicate always returns false.
        SwingUtilities.invokeAndWait(() -> {
            for (LinkTileData link : List.of(known, unknown)) {
                DlgServerInfomation dialog = new DlgServerInfomation(null, link);
                dialog.setVisible(true);
                TestSupport.find(dialog, c -> {
                    if (c instanceof JLabel && ((JLabel) c).getText() != null) {
                        texts.add(((JLabel) c).getText());
                    }
                    return false;
                });
                dialog.dispose();
            }
        });
        // The version appears as parsed and the date in day.month.year form with two-digit day and
        // month.
        assertTrue(texts.contains("2024.00.1234") && texts.contains("05.11.2024"), texts.toString());
        // Counted over the labels of both dialogs together.
        assertEquals(2, texts.stream().filter("Unbekannt"::equals).count(), texts.toString());
    }
}
