/*
 * Base for the tile panels drawn inside a ViewBackPanel, sized exactly to the configured tile size
 * and reaching the grid model and selection through that back panel. Constructing one registers it
 * with the view's mouse controller. Tile data and selected state are looked up from the model and
 * navigator on each call rather than cached, so they follow model changes.
 */
package ch.abacus.abaclient.clientmanager.tile.fronttiles;

import ch.abacus.abaclient.clientmanager.general.GlobalAbaClientManager;
import ch.abacus.abaclient.clientmanager.tile.AbstractViewPanel;
import ch.abacus.abaclient.clientmanager.tile.ViewBackPanel;
import ch.abacus.abaclient.clientmanager.tile.observer.TileDataModelObserverInterface;
import ch.abacus.abaclient.lib.tree.AbstractTileData;
import ch.abacus.abaclient.lib.view.ThemeManager;
import ch.abacus.cloud.CloudBorders;

import java.awt.Dimension;

import javax.annotation.Nonnull;
import javax.swing.BorderFactory;

public abstract class AbstractViewFrontPanel extends AbstractViewPanel implements TileDataModelObserverInterface
{
  private ViewBackPanel mBackPanel;

  public AbstractViewFrontPanel(@Nonnull final ViewBackPanel backPanel)
  {
    // The back panel must be set before the next line, which reaches the view through it.
    initSize();
    setBackpanel(backPanel);
    backpanel().view().mouseController().registerJPanel(this);
  }

  /**
   * Colors follow the current state: white or hover fill for the tile, gray or hover for the back
   * panel behind it, and the selection color for the outline when this tile is selected. The inner
   * empty border adds padding of 10 on top, left and right and 5 at the bottom.
   */
  protected void setCloudBorder(final boolean isGroup)
  {
    final CloudBorders.TileBorder border = new CloudBorders.TileBorder();
    border.setIsGroup(isGroup);
    border.setTileBackground(viewPanelState() != ViewPanelState.HoveredState ? ThemeManager.BACKGROUND_COLOR_WHITE : ThemeManager.HOVER_COLOR);
    border.setParentBackground(mBackPanel.viewPanelState() != ViewPanelState.HoveredState ? ThemeManager.BACKGROUND_COLOR_GRAY : ThemeManager.HOVER_COLOR);
    border.setBorderColor(!isSelected() ? ThemeManager.TILE_BORDER_COLOR : ThemeManager.SELECTED_COLOR);
    this.setBorder(BorderFactory.createCompoundBorder(border, BorderFactory.createEmptyBorder(10, 10, 5, 10)));
  }

  public ViewBackPanel backpanel()
  {
    return mBackPanel;
  }

  private void initSize()
  {
    this.setOpaque(false);
    final int width = GlobalAbaClientManager.getInstance().getAbaClientManagerSettings().getTileSize().getWidth();
    final int height = GlobalAbaClientManager.getInstance().getAbaClientManagerSettings().getTileSize().getHeight();
    final Dimension finalDimension = new Dimension(width, height);
    this.setPreferredSize(finalDimension);
    this.setMaximumSize(finalDimension);
    this.setMinimumSize(finalDimension);
  }

  public void setBackpanel(final ViewBackPanel parent)
  {
    mBackPanel = parent;
  }

  public AbstractTileData abstractTileData()
  {
    return mBackPanel.view().model().tileData(mBackPanel.coordinates());
  }

  protected boolean isSelected()
  {
    // Selected when this cell's coordinates equal the navigator's current point, compared by value
    // with Point.equals.
    return mBackPanel.coordinates().equals(backpanel().view().tileController().tileNavigator().currentPoint());
  }

}
