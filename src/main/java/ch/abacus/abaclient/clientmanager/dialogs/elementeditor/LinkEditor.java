package ch.abacus.abaclient.clientmanager.dialogs.elementeditor;

import ch.abacus.abaclient.clientmanager.general.ManagerFileManager;
import ch.abacus.abaclient.clientmanager.tile.TileView;
import ch.abacus.abaclient.lib.FileManager;
import ch.abacus.abaclient.lib.nls.NlsMap;
import ch.abacus.abaclient.lib.tree.LinkTileData;
import ch.abacus.java.ObjectUtil;

import java.net.URI;
import java.util.List;

import javax.annotation.Nullable;

public class LinkEditor extends AbstractHoverEditorPanel<LinkTileData> {

  private final boolean mUrlOnly;
  @Nullable
  private LinkTileData mLinkTileData;
  /**
   * No initializer on purpose. addLink() assigns this during the superclass constructor, and an
   * initializer would run afterwards and overwrite it with null.
   */
  private EditorURLPart mURLPart;     // Einzigartig im LinkEditor (deshalb nicht im AbstractHoverEditorPanel)


  /**
   * Konstruktor
   */
  public LinkEditor(TileView tileView, boolean urlOnly) {
    // mUrlOnly is still false while the superclass constructor runs addLink().
    super(tileView, NlsMap.getNlsText("VERKNUEPFUNG_HINZUFUEGEN"));
    mUrlOnly = urlOnly;
  }

  /**
   * Erzeugt einen Editor: Neu oder Edit.
   * Editiert den Link, der hereinkommt (edit) oder erzeugt einen neuen (add).
   */
  @Override
  public void initEditorParts(@Nullable LinkTileData tileData) {
    // Only existing links reach the superclass and the URL part. For a new link, the parts keep
    // their defaults, plus the URL icon when mUrlOnly is set.
    if (tileData != null) {
      super.initEditorParts(tileData);
      mURLPart.setURI(tileData.URI());
    }

    mLinkTileData = tileData;
    if (mLinkTileData == null) {
      setHeaderText(NlsMap.getNlsText("VERKNUEPFUNG_HINZUFUEGEN"));
      if (mUrlOnly) {
        mIconColorPart.setIcon(ManagerFileManager.DEFAULT_ICON_URL);
      }
    } else {
      setHeaderText(NlsMap.getNlsText("VERKNUEPFUNG_BEARBEITEN"));
    }
  }

  @Override
  protected void addLink(List<AbstractElementEditorPart> result) {
    // Editor für Web-URL (Link)
    mURLPart = new EditorURLPart(this);
    result.add(mURLPart);
  }


  /**
   * Überschreibt Methode in AbstractHoverEditorPanel
   */
  @Override
  protected void updateFromEditorParts(LinkTileData tileData) {
    super.updateFromEditorParts(tileData);

    // Runs only when editing an existing link. When the URI has changed, the old URI's cache is
    // deleted, the new URI is stored, and the server info is reset and fetched again.
    if (mLinkTileData != null) {
      // Nur fortfahren, wenn sich die URL geändert hat
      if (ObjectUtil.equals(mLinkTileData.URI(), mURLPart.getURI()))
        return;

      // Cache der alten URL entfernen
      URI oldUri = mLinkTileData.URI();
      if (oldUri != null) {
        FileManager.deleteCache(oldUri);
      }

      // Neue URL setzen
      mLinkTileData.setURI(mURLPart.getURI());
      mLinkTileData.resetServerInfo();
      mTileView.tileController().updateServerInfo(mLinkTileData);
    }

  }


  /**
   * Wenn Ok-Button geklickt wird, wird diese Methode aufgerufen.
   * Es wird ein neuer Link erzeugt.
   */
  @Override
  protected void createNewTileData() {
    LinkTileData linkTileData = new LinkTileData(getTitlePart().title(), mURLPart.getURI(),
        getIconPart().iconName(), null, mUrlOnly);
    linkTileData.setColor(getIconColorPart().color());
    mTileView.addNewLink(linkTileData);
  }
}
