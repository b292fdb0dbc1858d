/*
 * Front panel for a cell without link or group data. It draws no content of its own, cannot be
 * dragged, and offers the new-action popup menu built from the view's hover controller.
 */
package ch.abacus.abaclient.clientmanager.tile.fronttiles;

import ch.abacus.abaclient.clientmanager.header.HeaderMenuIconView;
import ch.abacus.abaclient.clientmanager.tile.ViewBackPanel;
import ch.abacus.abaclient.lib.view.ThemeManager;

import java.awt.Cursor;

import javax.annotation.Nonnull;
import javax.swing.JPopupMenu;

public class EmptyTile
  extends AbstractViewFrontPanel implements PopupableTile
{

  public EmptyTile(@Nonnull final ViewBackPanel backPanel)
  {
    super(backPanel);
    this.setCursor(Cursor.getDefaultCursor());
    this.setOpaque(false);
  }

  @Override
  protected void updateColors()
  {
    // Being transparent, it shows hover by recoloring the back panel behind it instead of itself.
    backpanel().setBackground(viewPanelState() != ViewPanelState.HoveredState ? ThemeManager.BACKGROUND_COLOR_GRAY : ThemeManager.HOVER_COLOR);
    updateUI();
  }

  @Override
  public boolean dragable()
  {
    return false;
  }

  /**
   * Nothing to rebuild here, because the back panel's own modelReset replaces this panel with one
   * matching the new data.
   */
  @Override
  public void modelReset()
  {
  }

  @Override
  public JPopupMenu createPopupMenu()
  {
    return HeaderMenuIconView.getNewActionPopUp(backpanel().view().hoverController());
  }
}
