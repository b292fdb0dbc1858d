package ch.abacus.abaclient.clientmanager.dialogs.elementeditor;

import ch.abacus.abaclient.clientmanager.tile.TileView;
import ch.abacus.abaclient.lib.nls.NlsMap;
import ch.abacus.abaclient.lib.tree.AbstractTileData;
import ch.abacus.abaclient.lib.tree.GroupTileData;

import java.awt.Point;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Gruppen-Editor (ohne URL Teil). Für Links: s. LinkEditor.
 */
public class GroupEditor extends AbstractHoverEditorPanel<GroupTileData> {

  @Nullable
  GroupTileData mGroupTileData;
  private GroupEditorMode mMode;
  private List<AbstractTileData> mChildTileData;

  /**
   * Konstruktor
   */
  public GroupEditor(TileView tileView) {
    super(tileView, NlsMap.getNlsText("GRUPPE_HINZUFUEGEN"));
  }

  /**
   * Erzeugt einen Editor: Neu oder Edit.
   * Editiert die Gruppe, die hereinkommt (edit) oder erzeugt eine neue (add).
   */
  @Override
  public void initEditorParts(@Nullable GroupTileData tileData) {
    super.initEditorParts(tileData);
    mGroupTileData = tileData;

    if (mGroupTileData == null) {
      setHeaderText(NlsMap.getNlsText("GRUPPE_HINZUFUEGEN"));
      mMode = GroupEditorMode.modeCreate;
    } else {
      setHeaderText(NlsMap.getNlsText("GRUPPE_BEARBEITEN"));
      mMode = GroupEditorMode.modeEdit;
    }
  }

  /**
   * Switches to merge: OK then moves these tiles into the new group instead of adding an empty
   * one.
   */
  public void setChildData(@Nonnull List<AbstractTileData> tileDataList) {
    mMode = GroupEditorMode.modeMerge;
    mChildTileData = tileDataList;
  }


  /**
   * Wenn Ok-Button geklickt wird, wird diese Methode aufgerufen.
   * Es wird eine neue Gruppe erzeugt; im Merge-Modus werden die Kinder in die neue Gruppe verschoben.
   */
  @Override
  protected void createNewTileData() {

    // Neue Gruppe erzeugen
    GroupTileData groupTileData = new GroupTileData(getTitlePart().title(), getIconColorPart().color(),
        getIconPart().iconName());

    if (mMode != GroupEditorMode.modeMerge) {
      mTileView.addNewGroup(groupTileData);
    } else {
      // Merge: the group takes the coordinates of the first non-null child. Children are laid out
      // in list order at (0,0), (1,0), …, and null entries use no x slot. If every entry is null,
      // coords stays null.
      Point coords = null;
      int x = 0;
      for (AbstractTileData tileData : mChildTileData) {
        if (tileData == null) {
          continue;
        }
        if (coords == null) {
          coords = tileData.coordinates();
        }
        // Each child is detached from its current parent before being added, so it has only one
        // parent.
        tileData.parentTile().removeChild(tileData);
        groupTileData.addChildren(tileData, true);
        tileData.setCoordinates(new Point(x++, 0));
      }
      mTileView.addNewGroup(groupTileData, coords);
      mTileView.modelChangeEventDispatcher().dispatchReset();
    }
  }

  /**
   * Wenn cancel-Button geklickt wird.
   */
  @Override
  protected void cancelAction() {
    super.cancelAction();
    if (mMode == GroupEditorMode.modeMerge) {
      // A cancelled merge still sends a reset to the model listeners.
      mTileView.modelChangeEventDispatcher().dispatchReset();
    }
  }

  private enum GroupEditorMode {
    modeCreate,
    modeEdit,
    modeMerge
  }
}
