/*
 * Chooses the front panel class for a grid cell from the runtime type of its tile data.
 */
package ch.abacus.abaclient.clientmanager.tile.fronttiles;

import ch.abacus.abaclient.clientmanager.tile.ViewBackPanel;
import ch.abacus.abaclient.lib.tree.AbstractTileData;
import ch.abacus.abaclient.lib.tree.GroupTileData;
import ch.abacus.abaclient.lib.tree.LinkTileData;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class AbstractViewFrontPanelFactory
{
  /**
   * Null data, and any type other than link or group data, gets an EmptyTile, so every cell
   * receives a panel.
   */
  public AbstractViewFrontPanel getPanel(@Nullable final AbstractTileData abstractTileData, @Nonnull final ViewBackPanel backPanel)
  {
    if (abstractTileData instanceof LinkTileData)
    {
      return new LinkTile(backPanel);
    } else if (abstractTileData instanceof GroupTileData)
    {
      return new GroupTile(backPanel);
    }

    return new EmptyTile(backPanel);
  }
}
