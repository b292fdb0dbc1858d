package ch.abacus.abaclient.clientmanager.tile.abastart;

import ch.abacus.abaclient.clientmanager.dialogs.elementeditor.iconcolor.EditorColorPart;
import ch.abacus.abaclient.lib.nls.NlsMap;
import ch.abacus.abaclient.lib.tree.GroupTileData;
import ch.abacus.abaclient.lib.tree.LinkTileData;
import ch.abacus.java.New;

import java.awt.Point;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.apache.http.client.utils.URIBuilder;

/**
 * Reads an ABAstart cfg file in XML properties format and turns its groups and buttons into tile
 * data.
 */
public class AbaStartCFGConverter {

  public final File mFilePath;
  private static final Logger LOG = Logger.getLogger(AbaStartCFGConverter.class.getSimpleName());

  public AbaStartCFGConverter(File filePath) {
    mFilePath = filePath;
  }

  /**
   * Lädt die Properties aus der cfg-Datei (XML-Format)
   * 
   * @return geladene Properties, leer falls die Datei nicht gelesen werden konnte
   */
  @Nonnull
  public Properties loadProperties() {
    Properties properties = new Properties();
    FileInputStream in = null;
    // Reads through the same File instance are serialized on that instance.
    synchronized (mFilePath) {
      try {
        in = new FileInputStream(mFilePath);
        properties.loadFromXML(in);
      } catch (Exception e) {
        LOG.log(Level.SEVERE, "", e);
      } finally {
        if (null != in) {
          try {
            in.close();
          } catch (IOException e) {
            LOG.log(Level.SEVERE, "", e);
          }
        }
      }
    }
    return properties;
  }

  /**
   * erstellt aus den Referenzen Tiles einer Gruppe
   * 
   * @param preferedXCount gewünschte Anzahl Tiles in der Breite
   * @param logging Logginginstanz
   * @return Gruppen als Tile
   */
  public GroupTileData createGroupTileData(int preferedXCount, Logging logging) {
    // preferedXCount must be greater than 0, otherwise the modulo and division below throw
    // ArithmeticException.
    return createGroupTileData(loadGroupsWithServerReference(loadProperties(), logging), preferedXCount);
  }

  /**
   * erstellt aus den Referenzen Tiles einer Gruppe
   * 
   * @param groups ArrayList mit allen Gruppen und ihren Links zu ABAserver
   * @param preferedXCount gewünschte Anzahl Tiles in der Breite
   * @return Gruppen als Tile
   */
  public GroupTileData createGroupTileData(ArrayList<StartGroup> groups, int preferedXCount) {
    GroupTileData groupTileData = new GroupTileData();
    groupTileData.setName(NlsMap.getNlsText("ABASTART_VERKNUEPFUNGEN"));
    groupTileData.setColor(EditorColorPart.randomColor());

    int posY = 0;
    // add groups as group-tile-data
    for (int i = 0; i < groups.size(); i++) {
      StartGroup startGroup = groups.get(i);
      GroupTileData group = new GroupTileData();
      group.setName(startGroup.getName());

      // Fills a grid row by row. With preferedXCount 3, index 4 gives (1, 1).
      int posX = i % preferedXCount;
      posY = i / preferedXCount;

      group.setCoordinates(new Point(posX, posY));
      group.setColor(EditorColorPart.randomColor());

      groupTileData.addChildren(group, true);

      // Links use a separate grid inside each group, starting again at (0, 0).
      addLinksToGroup(preferedXCount, startGroup, group);
    }
    return groupTileData;
  }

  /**
   * @param preferedXCount gewünschte Anzahl Tiles in der Breite
   * @param group Gruppe
   * @param groupTileData Gruppen-Tile Data
   */
  public void addLinksToGroup(int preferedXCount, StartGroup group, GroupTileData groupTileData) {
    ArrayList<StartLink> links = group.getLinks();
    int posY = 0;
    for (int i = 0; i < links.size(); i++) {
      StartLink link = links.get(i);

      // Same row-by-row placement as the groups, counted per group.
      int posX = i % preferedXCount;
      posY = i / preferedXCount;

      LinkTileData linkTileData = new LinkTileData(link.getName(), link.getURL());
      linkTileData.setCoordinates(new Point(posX, posY));
      linkTileData.setColor(EditorColorPart.randomColor());

      groupTileData.addChildren(linkTileData, true);
    }
  }

  /**
   * Analysiert die Properties der ABAstart.cfg auf ABAserver-Referenzen.
   * 
   * @param properties zu durchsuchende properties
   * @param logging Logginginstanz
   * @return ArrayList mit allen Gruppen und ihren Links zu ABAserver
   */
  @Nullable
  public ArrayList<StartGroup> loadGroupsWithServerReference(@Nullable Properties properties, Logging logging) {
    @SuppressWarnings({ "rawtypes" })
    Iterator iterator = properties.entrySet().iterator();
    ArrayList<Integer> usedGrpIds = new ArrayList<>();
    ArrayList<StartGroup> returnList = new ArrayList<>();

    while (iterator.hasNext()) {
      @SuppressWarnings("rawtypes")
      Map.Entry mapEntry = (Map.Entry) iterator.next();
      // Key form "grp_<id>.name". For "grp_12.name" the substring cuts 4 leading and 5 trailing
      // characters, giving "12".
      if (mapEntry.getKey().toString().startsWith("grp_") && mapEntry.getKey().toString().endsWith(".name")) {
        String grpId = mapEntry.getKey().toString().substring(4, mapEntry.getKey().toString().length() - 5);
        int grpIdAsInt;
        try {
          grpIdAsInt = Integer.parseInt(grpId);
        } catch (NumberFormatException e) {
          // Non-numeric or empty ids, such as "grp_.name", are skipped without a log entry.
          continue;
        }
        usedGrpIds.add(grpIdAsInt);
        StartGroup startGroup = new StartGroup(mapEntry.getValue().toString());
        logging.log(NlsMap.getNlsText("GRUPPE_ERSTELLT_1", new String[] { startGroup.getName() }));
        // grpId is passed as the original string, not the parsed number. Button values must
        // therefore match it exactly, so "012" does not match "12".
        loadButtons(properties, grpId, startGroup, logging);
        returnList.add(startGroup);
      }
    }
    return returnList;
  }

  /**
   * Analysiert die Properties der ABAstart.cfg auf ABAserver-Referenzen.
   * 
   * @param properties zu durchsuchende properties
   * @param grpId id der aktuell geladenen Gruppe
   * @param startGroup Gruppe mit Links
   * @param logging Logginginstanz
   */
  @SuppressWarnings({ "unchecked", "rawtypes" })
  private void loadButtons(@Nonnull Properties properties, @Nonnull String grpId, StartGroup startGroup,
      Logging logging) {
    ArrayList<String> buttonIdCollector = New.arrayList();
    Iterator iterator = properties.entrySet().iterator();
    while (iterator.hasNext()) {
      Map.Entry pair = (Map.Entry) iterator.next();
      String pairKey = String.valueOf(pair.getKey());
      // Key form "<btnId>_btn_grp", whose value is the group id. For "btn5_btn_grp" = "12" the
      // button id is "btn5".
      if (pairKey.startsWith("btn") && pairKey.endsWith("_btn_grp") && pair.getValue().equals(grpId)) {
        String btnId = pairKey.substring(0, pairKey.indexOf("_btn_grp"));
        if (btnId.trim().isEmpty()) {
          logging.log(NlsMap.getNlsText("BUTTON_OHNE_ID_GEFUNDEN"));
          continue;
        }
        // A button id is loaded at most once per group.
        if (buttonIdCollector.contains(btnId)) {
          logging.log(NlsMap.getNlsText("DOPPELTE_BUTTON_ID_GEFUNDEN_ID_1", new String[] { btnId }));
          continue;
        }
        buttonIdCollector.add(btnId);
        loadButton(properties, btnId, startGroup, logging);
      }
    }
  }

  /**
   * Analysiert die Properties der ABAstart.cfg auf ABAserver-Referenzen.
   * 
   * @param properties zu durchsuchende properties
   * @param btnId id eines buttons
   * @param startGroup Gruppe mit Links
   * @param logging Logginginstanz
   */
  private void loadButton(@Nonnull Properties properties, @Nonnull String btnId, StartGroup startGroup,
      Logging logging) {
    // Check if ABAserver-Reference:
    String propertyURL = properties.getProperty(btnId + ".url");
    // Buttons without a "<btnId>.url" entry are logged and skipped.
    if (propertyURL == null) {
      logging.log(NlsMap.getNlsText("DIE_VERKNUEPFUNGSURL_IST_LEER_1", new String[] { btnId }));
      return;
    }
    // Portal and abaninja links are deliberately not imported.
    if (propertyURL.contains("/portal") || propertyURL.contains("abaninja")) {
      logging.log(NlsMap.getNlsText("VERKNUEPFUNG_1_NICHT_IMPORTIERT", new String[] { propertyURL }));
      return;
    }

    // ABAserver-Reference found:
    URI url;
    try {
      url = new URI(propertyURL);
    } catch (URISyntaxException e) {
      logging.log(NlsMap.getNlsText("FEHLER_BEIM_PARSEN_DER_URL_1", new String[] { propertyURL }));
      return;
    }

    // Get Title
    String title = properties.getProperty(btnId + ".title");

    // Get Port
    String portAsString = properties.getProperty(btnId + ".port");
    int port;
    try {
      // Taken from "<btnId>.port". If that is missing or not numeric, it falls back to 443 for
      // URLs starting with "https" and to 80 otherwise. Any port inside the URL itself is not
      // used.
      port = Integer.parseInt(portAsString);
    } catch (Exception e) {
      port = url.toString().startsWith("https") ? 443 : 80;
    }

    try {
      // remove the  path
      url = new URIBuilder()
          .setScheme(url.getScheme())
          .setHost(url.getHost())
          .setPort(port)
          .build();
    } catch (URISyntaxException e) {
      logging.log(NlsMap.getNlsText("URL_1_KONNTE_NICHT_IMPORTIERT_WERDEN", new String[] { propertyURL }));
      return;
    }

    // add link to group
    logging.log("- " + NlsMap.getNlsText("VERKNUEPFUNG_ERSTELLT_1_2", new String[] { title, url.toString() }));
    // The title may be null when "<btnId>.title" is absent.
    startGroup.addLink(new StartLink(title, url));
  }

  /**
   * mit einer Referenz zu einem ABAserver verknüpfte Klasse.
   * Mit dieser Erzeugt man den Import von ABASTART.CFG ArrayListe ist eine Liste von StartGroup
   */
  static class StartGroup {
    private final String mName;
    private final ArrayList<StartLink> mLinks;

    StartGroup(String name) {
      mName = name;
      mLinks = New.arrayList();
    }

    public void addLink(StartLink link) {
      mLinks.add(link);
    }

    public String getName() {
      return mName;
    }

    public ArrayList<StartLink> getLinks() {
      return mLinks;
    }
  }

  /**
   * klasse um name + URL zusammen abzuspeichern
   */
  static class StartLink {

    private final String mName;
    private final URI mURL;

    StartLink(String name, URI url) {
      mName = name;
      mURL = url;
    }

    public String getName() {
      return mName;
    }

    public URI getURL() {
      return mURL;
    }
  }

}
