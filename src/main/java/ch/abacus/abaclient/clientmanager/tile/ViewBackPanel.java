/*
 * Fixed-size background cell at one grid coordinate of a TileView, holding one front panel that
 * renders the tile data stored there. Its size is the configured tile size plus a border on each
 * side, so the front panel, centered by GridBagLayout with default constraints, leaves a margin of
 * backdrop around it. On a model reset it asks the view's factory for a front panel matching the
 * current data, swapping the old one out of both the layout and the change dispatcher.
 */
package ch.abacus.abaclient.clientmanager.tile;

import ch.abacus.abaclient.clientmanager.general.GlobalAbaClientManager;
import ch.abacus.abaclient.clientmanager.tile.fronttiles.AbstractViewFrontPanel;
import ch.abacus.abaclient.clientmanager.tile.observer.TileDataModelObserverInterface;
import ch.abacus.abaclient.lib.settings.TileSize;
import ch.abacus.abaclient.lib.view.ThemeManager;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;

import javax.swing.SwingUtilities;

public class ViewBackPanel extends AbstractViewPanel implements TileDataModelObserverInterface
{
  private final Point mCoordinates;
  private final TileView mView;

  /**
   * Null until the first front panel is added; updateColors and modelReset check for that.
   */
  private AbstractViewFrontPanel mFrontPanel;

  public ViewBackPanel(final TileView view, final Point coordinates)
  {
    super(new GridBagLayout());
    mView = view;
    this.mCoordinates = coordinates;
    initSize();
  }

  private void initSize()
  {
    this.setOpaque(true);
    final Dimension minSize = new Dimension(backWidth(), backHeigth());
    this.setMinimumSize(minSize);
    this.setPreferredSize(minSize);
  }

  public void addViewFrontPanel(final AbstractViewFrontPanel viewFrontPanel)
  {
    mFrontPanel = viewFrontPanel;
    mFrontPanel.setBackpanel(this);
    this.add(mFrontPanel, new GridBagConstraints());

    // Revalidation is deferred to the event thread so the new child is laid out after the current
    // event finishes.
    SwingUtilities.invokeLater(this::revalidate);
  }

  public static int backWidth()
  {
    final TileSize tileSize = GlobalAbaClientManager.getInstance().getAbaClientManagerSettings().getTileSize();
    final int width = tileSize.getWidth();
    final int border = tileSize.getBorder();
    // E.g. a tile width of 200 with a border of 8 gives a back width of 216; backHeigth applies
    // the same rule to the height.
    return width + border * 2;
  }

  public static int backHeigth()
  {
    final TileSize tileSize = GlobalAbaClientManager.getInstance().getAbaClientManagerSettings().getTileSize();
    final int height = tileSize.getHeight();
    final int border = tileSize.getBorder();
    return height + border * 2;
  }

  @Override
  protected void updateColors()
  {
    setBackground(viewPanelState() == ViewPanelState.HoveredState
      ? ThemeManager.HOVER_COLOR
      : ThemeManager.BACKGROUND_COLOR_GRAY);

    if (mFrontPanel != null)
    {
      mFrontPanel.updateColors();
    }
  }

  @Override
  public boolean dragable()
  {
    return false;
  }

  public Point coordinates()
  {
    return mCoordinates;
  }

  @Override
  public void modelReset()
  {
    // Runs on the event thread. It re-applies the current tile-size setting, and the old panel is
    // unregistered and removed before its replacement is built from the data now at these
    // coordinates.
    SwingUtilities.invokeLater(() -> {
      initSize();
      if (mFrontPanel != null)
      {
        mView.modelChangeEventDispatcher().removeObserverLater(mFrontPanel);
        remove(mFrontPanel);
      }

      AbstractViewFrontPanel panel = mView.viewFrontPanelFactory().getPanel(mView.model().tileData(mCoordinates), this);
      mView.modelChangeEventDispatcher().addObserverLater(panel);
      addViewFrontPanel(panel);
      repaint();
      updateUI();
    });
  }

  public TileView view()
  {
    return mView;
  }
}
