/*
 * Shows a grid of tiles under a path bar and lets the user navigate, drag, drop and create tiles
 * with the mouse and keyboard. TileView stacks the path panel above a scroll pane holding the back
 * panels view, and owns the tree model, the search model, the tile controller and the hover
 * controller. Model changes go through one ModelChangeEventDispatcher to the path panel, the back
 * panels view and resizeBPV, so most actions end with dispatchReset. Mouse events share drag state
 * in one TileMouseAdapter, and key bindings go to the hover panel while it is shown, otherwise to
 * the tile navigator.
 */
package ch.abacus.abaclient.clientmanager.tile;

import ch.abacus.abaclient.clientmanager.dialogs.HoverController;
import ch.abacus.abaclient.clientmanager.general.GlobalAbaClientManager;
import ch.abacus.abaclient.clientmanager.header.HeaderView;
import ch.abacus.abaclient.clientmanager.models.AbstractTileDataModel;
import ch.abacus.abaclient.clientmanager.models.SearchTileModel;
import ch.abacus.abaclient.clientmanager.models.TreeTileModel;
import ch.abacus.abaclient.clientmanager.path.PathPanel;
import ch.abacus.abaclient.clientmanager.path.PathParentTilePanel;
import ch.abacus.abaclient.clientmanager.tile.fronttiles.AbstractViewFrontPanel;
import ch.abacus.abaclient.clientmanager.tile.fronttiles.AbstractViewFrontPanelFactory;
import ch.abacus.abaclient.clientmanager.tile.fronttiles.GroupTile;
import ch.abacus.abaclient.clientmanager.tile.fronttiles.LinkTile;
import ch.abacus.abaclient.clientmanager.tile.fronttiles.PopupableTile;
import ch.abacus.abaclient.clientmanager.tile.observer.ModelChangeEventDispatcher;
import ch.abacus.abaclient.lib.DialogCenter;
import ch.abacus.abaclient.lib.nls.NlsMap;
import ch.abacus.abaclient.lib.tree.AbstractTileData;
import ch.abacus.abaclient.lib.tree.GroupTileData;
import ch.abacus.abaclient.lib.tree.LinkTileData;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseMotionListener;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

/**
 * Layered pane with the path panel in MODAL_LAYER above the scroll pane in PALETTE_LAYER; a tile
 * being dragged is lifted into DRAG_LAYER so it paints above both.
 */
public class TileView extends JLayeredPane {

  /**
   * Used in DefaultMode; its parent tile is the group level currently shown.
   */
  private final TreeTileModel mTreeModel;
  /**
   * Used in SearchMode; model() picks between this and mTreeModel from the controller mode.
   */
  private final SearchTileModel mSearchModel;
  private final ModelChangeEventDispatcher mModelChangeEventDispatcher;
  private final AbstractViewFrontPanelFactory mViewFrontPanelFactory;
  private final AbstractTileController mTileController;
  private final PathPanel mPathPanel;
  /**
   * Taken from the client settings; the tree model starts here and resetEverythingToRoot returns
   * to it.
   */
  private final AbstractTileData mRootTile;
  private final BackPanelsView mBackPanelsView;
  private final JScrollPane mBackPanelsScrollPane;
  /** is null after construction and set later via {@link #registerHeaderView(HeaderView)} */
  private HeaderView mHeaderView;
  private final HoverController mHoverController;
  private final MouseController mMouseController;
  /**
   * Stays null until setParentFrame is called.
   */
  private JFrame mParentFrame;
  /**
   * Grid cell of the last right click on a popupable tile, or null; addNewTile uses it to place a
   * new tile near the click, and every right release clears it first.
   */
  private Point mPopUpCoordinates;
  /**
   * True from any mouse press until its release; while true, escAction does not reset the view to
   * the root.
   */
  private boolean mDraging;

  private static final Integer LAYER_PATH_PANE = JLayeredPane.MODAL_LAYER;
  private static final Integer LAYER_SCROLL_PANE = JLayeredPane.PALETTE_LAYER;

  private static final Logger LOG = Logger.getLogger(TileView.class.getSimpleName());


  /**
   * The dispatcher observers are registered before tileInit, whose dispatchReset then gives the
   * path panel, the back panels view and resizeBPV their first state.
   */
  public TileView(GlobalAbaClientManager globalAbaClient) {
    mRootTile = globalAbaClient.getAbaClientManagerSettings().getRootTile();
    mHeaderView = null;
    mModelChangeEventDispatcher = new ModelChangeEventDispatcher();
    mPathPanel = new PathPanel(this);
    mModelChangeEventDispatcher.addObserver(mPathPanel);
    // Every model change also recalculates the grid's minimum and preferred size.
    mModelChangeEventDispatcher.addObserver(this::resizeBPV);
    
    mTileController = new AbstractTileController(this);

    mTreeModel = new TreeTileModel();
    // The tree model must have a parent tile before tileInit builds the tiles from it.
    mTreeModel.setParentTile(mRootTile);
    mSearchModel = new SearchTileModel(mRootTile, this);
    
    mViewFrontPanelFactory = new AbstractViewFrontPanelFactory();
    mBackPanelsView = new BackPanelsView(this);
    mModelChangeEventDispatcher.addObserver(mBackPanelsView);
    
    mBackPanelsScrollPane = new JScrollPane(mBackPanelsView);
    mBackPanelsScrollPane.setAutoscrolls(true);
    mHoverController = new HoverController(this);

    mMouseController = new MouseController();
    mParentFrame = null;

    // While the mouse is dragged over the scroll pane, the 1x1 rectangle at the cursor is scrolled
    // into view, which scrolls the grid toward the pointer.
    MouseMotionListener doScrollRectToVisible = new MouseMotionAdapter() {
      public void mouseDragged(MouseEvent e) {
        Point mousePoint = e.getLocationOnScreen();
        SwingUtilities.convertPointFromScreen(mousePoint, mBackPanelsView);
        Rectangle r = new Rectangle(mousePoint.x, mousePoint.y, 1, 1);
        mBackPanelsView.scrollRectToVisible(r);
      }
    };
    mBackPanelsScrollPane.addMouseMotionListener(doScrollRectToVisible);

    calculateMinSize();
    tileInit();


    // keyboard tile navigation
    setFocusTraversalKeysEnabled(false);
    setFocusable(true);

    // One adapter instance is added to both the layered pane and the scroll pane, so press, drag
    // and release share mDragLabel and mClickedPanel whichever component gets the event.
    TileMouseAdapter tileMouseAdapter = new TileMouseAdapter();
    addMouseListener(tileMouseAdapter);
    addMouseMotionListener(tileMouseAdapter);
    addComponentListener(new TileViewResizeListener());

    mBackPanelsScrollPane.addMouseListener(tileMouseAdapter);
    mBackPanelsScrollPane.addMouseMotionListener(tileMouseAdapter);
    addKeyBindings();
  }
  
  public void registerHeaderView(@Nonnull HeaderView headerView) {
    mHeaderView = headerView;
  }

  /**
   * Bounds here use the size the pane has at construction; TileViewResizeListener sets the path
   * panel and scroll pane bounds again on every resize.
   */
  private void tileInit() {
    mPathPanel.setBounds(0, 0, getWidth(), PathPanel.PANEL_HEIGHT);
    add(mPathPanel, LAYER_PATH_PANE);

    mBackPanelsView.initTiles();

    mBackPanelsView.setBounds(0, PathPanel.PANEL_HEIGHT, getWidth(), getHeight() - PathPanel.PANEL_HEIGHT);

    add(mBackPanelsScrollPane, LAYER_SCROLL_PANE);

    // Adding the panels does not fill them; this reset makes the observers draw the current model.
    mModelChangeEventDispatcher.dispatchReset();
  }


  public TreeTileModel treeModel() { return mTreeModel; }


  public SearchTileModel searchModel() { return mSearchModel; }


  /**
   * Returns the search model in SearchMode and the tree model in DefaultMode; any other mode is
   * logged, shown in an exception dialog and yields null.
   */
  public AbstractTileDataModel model() {
    switch (mTileController.mode()) {
      case SearchMode:
        return mSearchModel;
      case DefaultMode:
        return mTreeModel;
      default:
        RuntimeException e = new RuntimeException(NlsMap.getNlsText("TILE_CONTROLLER_MODE_WURDE_NICHT_GEFUNDEN_1", new String[] {mTileController.mode().toString() }));
        LOG.log(Level.SEVERE, e.getMessage(), e);
        DialogCenter.showExceptionDialog(e, e.getMessage());
    }
    return null;
  }


  public AbstractViewFrontPanelFactory viewFrontPanelFactory() { return mViewFrontPanelFactory; }


  public ModelChangeEventDispatcher modelChangeEventDispatcher() { return mModelChangeEventDispatcher; }


  public AbstractTileController tileController() { return mTileController; }


  public HoverController hoverController() { return mHoverController; }


  public JScrollPane backPanelsScrollPane() { return mBackPanelsScrollPane; }


  /**
   * Places the link in the current tree level, then updates its server info and redraws all
   * observers.
   */
  public void addNewLink(LinkTileData linkTileData) {
    addNewTile(linkTileData);
    tileController().updateServerInfo(linkTileData);
    modelChangeEventDispatcher().dispatchReset();
  }


  /**
   * With null coords the place comes from the last popup cell or the first free place, as
   * addNewTile chooses.
   */
  public void addNewGroup(GroupTileData groupTileData, @Nullable Point coords) {
    addNewTile(groupTileData, coords);
    modelChangeEventDispatcher().dispatchReset();
  }


  public void addNewGroup(GroupTileData groupTileData) {
    addNewGroup(groupTileData, null);
  }
  /** @param tileData the new tile, its coordinates are set by this method; without given coordinates
   *        the place is chosen based on the popup position or based on free space in the current tree level 
   * @param coordinates the coordinates where the tile should be added, the null value is accepted. */
  private void addNewTile(AbstractTileData tileData, @Nullable Point coordinates) {
    // In search mode the grid does not show a tree level, so creation is refused with a hover
    // message and nothing is added.
    if(tileController().mode() == AbstractTileController.Mode.SearchMode) {
      showUncriticalError(NlsMap.getNlsText("IM_SUCHMODUS_KOENNEN_KEINE_NEUEN_KACHELN_ERZEUGT_WERDEN1"));
      return;
    }
    AbstractTileData parentTile = treeModel().parentTile();
    Point place;
    // Placement order: explicit coordinates first, then a free place near the last right-clicked
    // cell, then any free place within the preferred column count.
    if(coordinates != null) {
      place = coordinates;
    }
    else if(mPopUpCoordinates != null) {
      place = parentTile.getEmptyPlace(mPopUpCoordinates, tileController().preferedColumnCount());
    }
    else {
      place = parentTile.getEmptyPlace(tileController().preferedColumnCount());
    }
    // getEmptyPlace reports a full level as (-1, -1); the tile is then not added and a hover
    // message is shown.
    if(place.equals(new Point(-1, -1))) {
      showUncriticalError(NlsMap.getNlsText("KEIN_PLATZ_FUER_NEUE_KACHEL_VORHANDEN"));
      return;
    }
    tileData.setCoordinates(place);
    parentTile.addChildren(tileData, true);
  }
  
  private void showUncriticalError(String text) {
    mHoverController.showUncriticalError(text, null);
  }
  
  private void addNewTile(AbstractTileData tileData) {
    addNewTile(tileData, null);
  }


  /** @return the tile at the current navigator point in the model, or null if no point is selected */
  @Nullable
  public AbstractTileData currentSelectedTile() {
    if(mTileController.tileNavigator().currentPoint().equals(TileNavigator.INVALID_POINT)) {
      return null;
    }
    return model().tileData(mTileController.tileNavigator().currentPoint());
  }
  
  public int columnCount() {
    return mBackPanelsView.columnCount();
  }

  /**
   * Escape handling in priority order: close the hover panel, else close an open context menu,
   * else go back to the root unless a mouse button is held.
   */
  public void escAction() {
    if(mHoverController.hoverIsShown()) {
      mHoverController.hideHoverPanel();      
    }
    // case: if context menu is open
    else if (getComponentPopupMenu() != null) {
      getComponentPopupMenu().setVisible(false);
      // Clearing the popup menu lets the next Escape reach the reset branch.
      setComponentPopupMenu(null);
    } 
    else if (!mDraging) {
      resetEverythingToRoot();
    }
  }


  /**
   * Leaves search mode, shows the root level and clears the keyboard selection, then redraws once
   * with a single reset.
   */
  private void resetEverythingToRoot() {
    if (mTileController.mode() != AbstractTileController.Mode.DefaultMode) {
      mTileController.setMode(AbstractTileController.Mode.DefaultMode);
    }
    if (!mTreeModel.parentTile().equals(mRootTile)) {
      mTreeModel.setParentTile(mRootTile);
    }
    mTileController.tileNavigator().resetCurrentPoint();
    mModelChangeEventDispatcher.dispatchReset();

  }

  /**
   * Enough room for the minimum grid plus the path bar and the header; for example with backWidth
   * 100, backHeigth 80, 4 columns and 3 rows the width is 410 and the height is 240 plus both
   * panel heights plus 40.
   */
  private void calculateMinSize() {
    Dimension minimumSize = new Dimension(ViewBackPanel.backWidth() * BackPanelsView.MIN_COLUMNS_COUNT + 10,
        ViewBackPanel.backHeigth() * BackPanelsView.MIN_ROWS_COUNT + PathPanel.PANEL_HEIGHT + HeaderView.MINIMAL_HEIGHT + 40);
    setMinimumSize(minimumSize);
  }
  
  /**
   * Runs later on the event thread, after the current event has finished changing the model and
   * the layout.
   */
  private void resizeBPV() {
    SwingUtilities.invokeLater(() -> {
      calculateMinSize();
      int maxColum = Math.max(model().columnCount(), BackPanelsView.MIN_COLUMNS_COUNT); // TODO gleiche Menge verschwendeter Platz auf allen drei Ebenen vielleicht?
      int maxRow = Math.max(model().rowCount(), BackPanelsView.MIN_ROWS_COUNT);
      // Content size in pixels: cell size times the larger of the model's count and the minimum
      // count, plus 10.
      Dimension minDimModel = new Dimension(ViewBackPanel.backWidth() * maxColum + 10, ViewBackPanel.backHeigth() * maxRow + 10);
      Dimension scrollPane = mBackPanelsScrollPane.getSize();
      // Taking the larger of content and viewport minus 10 makes the grid fill a big viewport and
      // scroll in a small one; for example 6 columns at 100 give 610, and a 500 wide scroll pane
      // gives 490, so 610 is used and a horizontal scroll bar appears.
      Dimension newMinDim = new Dimension(Math.max(minDimModel.width, scrollPane.width - 10), Math.max(minDimModel.height, scrollPane.height - 10));
      mBackPanelsView.setMinimumSize(newMinDim);
      mBackPanelsView.setPreferredSize(newMinDim);
      mBackPanelsView.updateUI();
      mBackPanelsScrollPane.updateUI();
    });
  }


  /**
   * Gives the inner classes this TileView as the target component of coordinate conversions.
   */
  public TileView getOuter() {
    return this;
  }


  /**
   * Each binding uses WHEN_IN_FOCUSED_WINDOW, so it fires while any component in the window has
   * focus; the key stroke text serves as both the input map key and the action map key.
   */
  private void addKeyBindings() {
    {
      Action actionSearch = new AbstractAction() {
        @Override
        public void actionPerformed(ActionEvent e) {
          // Ctrl+F does nothing until registerHeaderView has been called.
          if(mHeaderView != null) {
            mHeaderView.setFocusToSearchView();
          }
        }
      };
      String keyStrokeAndKey = "control F";
      KeyStroke keyStroke = KeyStroke.getKeyStroke(keyStrokeAndKey);
      getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(keyStroke, keyStrokeAndKey);
      getActionMap().put(keyStrokeAndKey, actionSearch);
    }
    {
      String keyStrokeAndKey = "DOWN";
      KeyStroke keyStroke = KeyStroke.getKeyStroke(keyStrokeAndKey);
      getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(keyStroke, keyStrokeAndKey);
      getActionMap().put(keyStrokeAndKey, new AbstractAction() {
        @Override
        public void actionPerformed(ActionEvent e) {
          // Of the arrow keys only DOWN pulls the focus into the tile view before it acts.
          requestFocusInWindow();
          // While the hover panel is shown the arrow keys move within it instead of moving the
          // tile selection.
          if(mHoverController.hoverIsShown()) {
            mHoverController.keyDown();
          }
          else {
            mTileController.tileNavigator().moveDown();
          }
        }
      });
    }
    
    { 
      String keyStrokeAndKey = "LEFT";
      KeyStroke keyStrokeArrowLeft = KeyStroke.getKeyStroke(keyStrokeAndKey);
      getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(keyStrokeArrowLeft, keyStrokeAndKey);
      getActionMap().put(keyStrokeAndKey, new AbstractAction() {
        @Override
        public void actionPerformed(ActionEvent e) {
          if(mHoverController.hoverIsShown()) {
            mHoverController.keyLeft();
          }
          else {
            mTileController.tileNavigator().moveLeft();
          }
        }
      });
    }
    
    { 
      String keyStrokeAndKey = "RIGHT";
      KeyStroke keyStrokeArrowRight = KeyStroke.getKeyStroke(keyStrokeAndKey);
      getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(keyStrokeArrowRight, keyStrokeAndKey);
      getActionMap().put(keyStrokeAndKey, new AbstractAction() {
        @Override
        public void actionPerformed(ActionEvent e) {
          if(mHoverController.hoverIsShown()) {
            mHoverController.keyRight();
          }
          else {
            mTileController.tileNavigator().moveRight();
          }
        }
      });
    }
    
    { 
      String keyStrokeAndKey = "UP";
      KeyStroke keyStrokeArrowUp = KeyStroke.getKeyStroke(keyStrokeAndKey);
      getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(keyStrokeArrowUp, keyStrokeAndKey);
      getActionMap().put(keyStrokeAndKey, new AbstractAction() {
        @Override
        public void actionPerformed(ActionEvent e) {
          if(mHoverController.hoverIsShown()) {
            mHoverController.keyUp();
          }
          else {
            mTileController.tileNavigator().moveUp();
          }
        }
      });
    }
    { 
      String keyStrokeAndKey = "BACK_SPACE";
      KeyStroke keyStrokeReturn = KeyStroke.getKeyStroke(keyStrokeAndKey);
      getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(keyStrokeReturn, keyStrokeAndKey);
      getActionMap().put(keyStrokeAndKey, new AbstractAction() {
        @Override
        public void actionPerformed(ActionEvent e) {
          // Going up a level only makes sense in the tree, so Backspace is ignored in search mode.
          if(mTileController.mode() == AbstractTileController.Mode.DefaultMode) {
            mTileController.goToParentInModel();
          }
        }
      });
      
    }
    { // "ENTER"
      Action actionEnter = new AbstractAction() {
        @Override
        public void actionPerformed(ActionEvent e) {
          // Enter goes to the hover panel first; otherwise it triggers the action of the tile at
          // the navigator point, and does nothing if no point is selected or no tile is there.
          if(mHoverController.hoverIsShown()) {
            mHoverController.keyEnter();
            return;
          }
          if(!mTileController.tileNavigator().currentPoint().equals(TileNavigator.INVALID_POINT) ) {
            AbstractTileData tileData = model().tileData(tileController().tileNavigator().currentPoint());
            if(tileData != null) {
              mTileController.action(tileData);
              return;              
            }
            return;
          }
        }
      };
      
      String keyStrokeAndKey = "ENTER";
      KeyStroke keyStroke = KeyStroke.getKeyStroke(keyStrokeAndKey);
      getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(keyStroke, keyStrokeAndKey);
      getActionMap().put(keyStrokeAndKey, actionEnter);
    }
    { // "N"
      String keyStrokeAndKey = "control N";
      KeyStroke keyStroke = KeyStroke.getKeyStroke(keyStrokeAndKey);
      getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(keyStroke, keyStrokeAndKey);
      getActionMap().put(keyStrokeAndKey, new AbstractAction() {
        @Override
        public void actionPerformed(ActionEvent e) {
          // Ctrl+N leaves the kind and placement of the new element to the controller.
          tileController().createNewElement();
        }
      });
    }
    {// "DELETE"
      String keyStrokeAndKey = "DELETE";
      KeyStroke keyStroke = KeyStroke.getKeyStroke(keyStrokeAndKey);
      getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(keyStroke, keyStrokeAndKey);
      getActionMap().put(keyStrokeAndKey, new AbstractAction() {
        @Override
        public void actionPerformed(ActionEvent e) {
          // Delete does nothing when no tile is selected.
          AbstractTileData tileData = currentSelectedTile();
          if(tileData == null) {
            return;
          }
          tileController().removeTile(tileData);
        }
      });
    }
    
  }


  public MouseController mouseController() { return mMouseController; }


  public JFrame parentFrame() { return mParentFrame; }


  public void setParentFrame(JFrame parentFrame) { mParentFrame = parentFrame; }


  /**
   * Turns mouse events into tile clicks, drag and drop onto grid cells or path entries, and
   * context menus.
   */
  private class TileMouseAdapter extends MouseAdapter {

    /**
     * The dragable front panel pressed with the left button; non-null from that press until the
     * release is handled or the drag is cancelled.
     */
    @Nullable
    private AbstractViewFrontPanel mDragLabel = null;
    /**
     * Set on the first drag event when the tile is lifted into the drag layer; at release it tells
     * a drag apart from a plain click.
     */
    boolean mPanelIsMoving = false;
    /**
     * The lifted tile is drawn this many pixels up and left of the cursor.
     */
    private static final int mouseOffset = 5;
    /**
     * Panel that was under the press; a drop that hits no target puts the tile back here.
     */
    private JPanel mClickedPanel = null;
    /**
     * Drop target currently highlighted with enterDropArea, so it can be cleared when the cursor
     * moves on.
     */
    @Nullable
    private AbstractViewPanel mLastHoverPanel;


    /**
     * Every press closes an open context menu; only a left press on a panel with a dragable front
     * panel as its first child starts a drag.
     */
    public void mousePressed(MouseEvent me) {
      mDraging = true;
      if (TileView.this.getComponentPopupMenu() != null) {
        setComponentPopupMenu(null);
      }
      mClickedPanel = getClickedPanel(me);
      if (mClickedPanel == null) {
        return;
      }
      Component[] components = mClickedPanel.getComponents();
      if (components.length == 0) {
        return;
      }
      if (me.getButton() != MouseEvent.BUTTON1) {
        return;
      }

      if(components[0] instanceof AbstractViewFrontPanel) {
        AbstractViewFrontPanel frontPanel = (AbstractViewFrontPanel) components[0];
        if(frontPanel.dragable()) {
          mDragLabel = frontPanel;
        }
      }
      // A left press on a group in the path bar switches the tree level at once, without waiting
      // for the release.
      if (mClickedPanel instanceof PathPanel) {
        JPanel panel = getElementFromPathPanel(me);
        if (panel instanceof PathParentTilePanel) {
          PathParentTilePanel parentTilePanel = (PathParentTilePanel)panel;
          mTileController.setParentForModel(parentTilePanel.groupTileData());
        }
      }
    }

    @Nullable
    private JPanel getElementFromPathPanel(@Nonnull MouseEvent event) {
      Point targetPoint = event.getLocationOnScreen();
      SwingUtilities.convertPointFromScreen(targetPoint, mPathPanel);
      Component component = mPathPanel.getComponentAt(targetPoint);
      if (component.equals(mPathPanel.flowPanel())) {
        for (Component component1 : mPathPanel.flowPanel().getComponents()) {
          targetPoint = event.getLocationOnScreen();
          SwingUtilities.convertPointFromScreen(targetPoint, mPathPanel.flowPanel());
          if (component1.getBounds().contains(targetPoint)) {
            return (JPanel)component1;
          }
        }
      }
      return null;
    }

    @Nullable
    private JPanel getClickedPanel(@Nonnull MouseEvent event) {
      Point me = event.getLocationOnScreen();
      SwingUtilities.convertPointFromScreen(me, getOuter());
      Component container = getComponentAt(me);
      if (container instanceof JPanel) {
        return (JPanel)getComponentAt(me);
      }
      else if(container instanceof JScrollPane) {
        JScrollPane scrollPane = (JScrollPane) container;
        Component component = scrollPane.getComponentAt(SwingUtilities.convertPoint(getOuter(), me, scrollPane));
        // On the scroll pane's border or a scroll bar no panel is clicked.
        if(!(component instanceof JViewport)) {
          return null;
        }
        JViewport viewport = (JViewport)component;
        me = event.getLocationOnScreen();
        SwingUtilities.convertPointFromScreen(me, viewport);
        component = viewport.getComponentAt(me);
        if(!(component instanceof BackPanelsView)) {
          return null;
        }
        BackPanelsView backPanelsView = (BackPanelsView) component;
        me = event.getLocationOnScreen();
        SwingUtilities.convertPointFromScreen(me, backPanelsView);
        component = backPanelsView.getComponentAt(me);
        return (JPanel)component;
      }
      else return null;
    }


    /**
     * Ignored unless a drag was started, and cancelled if the mode is no longer DefaultMode.
     */
    public void mouseDragged(MouseEvent me) {
      if (mDragLabel == null) {
        return;
      }
      if (mTileController.mode() != AbstractTileController.Mode.DefaultMode) {
        mDragLabel = null;
        return;
      }
      if (!mPanelIsMoving) {
        // On the first move the tile leaves its home panel and joins the drag layer, so it can
        // follow the cursor over every other panel.
        mPanelIsMoving = true;
        mClickedPanel.remove(mDragLabel);
        mClickedPanel.revalidate();
        mClickedPanel.repaint();
        TileView.this.add(mDragLabel, JLayeredPane.DRAG_LAYER);
        TileView.this.repaint();
      }
      
      Point targetPoint = me.getLocationOnScreen();
      SwingUtilities.convertPointFromScreen(targetPoint, TileView.this.getOuter());
      
      // For example a cursor at (200, 150) in TileView coordinates places the tile at (195, 145).
      int x = targetPoint.x - mouseOffset;
      int y = targetPoint.y - mouseOffset;
      mDragLabel.setLocation(x, y);
      
      AbstractViewPanel currentUnderlyingPanel = getUnderlyingPanel(me);
      // A new target other than the tile's own back panel is highlighted and the previous one
      // cleared; hovering over nothing or over the tile's own cell clears the highlight.
      if(currentUnderlyingPanel != null && !currentUnderlyingPanel.equals(mDragLabel.backpanel())) {
        if(!currentUnderlyingPanel.equals(mLastHoverPanel)) {
          currentUnderlyingPanel.enterDropArea();
          if(mLastHoverPanel != null)
            mLastHoverPanel.leaveDropArea();
          mLastHoverPanel = currentUnderlyingPanel;
        }
      }
      else if (currentUnderlyingPanel == null || currentUnderlyingPanel.equals(mDragLabel.backpanel())) {
        if(mLastHoverPanel != null)
          mLastHoverPanel.leaveDropArea();
        mLastHoverPanel = null;
      }
      repaint();
    }


    /**
     * The drag flag is cleared after any button release, including the middle one.
     */
    public void mouseReleased(MouseEvent me) {
      if (me.getButton() == MouseEvent.BUTTON1) {
        handleMouseLeftRelease(me);
      }
      else if (me.getButton() == MouseEvent.BUTTON3) {
        handleMouseRightRelease(me);
      }
      mDraging = false;
    }
    
    /**
     * A release with no drag clears the keyboard selection; a click without moving runs the action
     * of a link or group tile; a finished drag is dropped on the target under the cursor.
     */
    private void handleMouseLeftRelease(MouseEvent me) {
      if(mDragLabel == null) {
        if(!mTileController.tileNavigator().currentPoint().equals(TileNavigator.INVALID_POINT)) {
          mTileController.tileNavigator().resetCurrentPoint();
          mModelChangeEventDispatcher.dispatchReset();
        }
        return;
      }
      if (!mPanelIsMoving) {
        if(mDragLabel instanceof LinkTile || mDragLabel instanceof GroupTile) {
          mTileController.action(mDragLabel.abstractTileData());
        }
        mDragLabel = null;
        return;
      }
      // The highlight is cleared before the drop so no panel stays marked afterwards.
      if(mLastHoverPanel != null) {
        mLastHoverPanel.leaveDropArea();
        mLastHoverPanel = null;
      }
      // The lifted tile lies under the cursor, so it is removed first, letting the hit test below
      // find the panel beneath it instead of the tile.
      TileView.this.remove(mDragLabel);

      JPanel underlyingPanel = getClickedPanel(me);
      if (underlyingPanel instanceof ViewBackPanel) {
        ViewBackPanel backPanel = (ViewBackPanel)underlyingPanel;
        Point targetPoint = me.getLocationOnScreen();
        SwingUtilities.convertPointFromScreen(targetPoint, backPanel);
        // Inside a cell, a hit on a front panel means dropping onto another tile; a hit on the
        // empty cell means dropping into that free place.
        underlyingPanel = (JPanel) backPanel.getComponentAt(targetPoint);
        if(underlyingPanel instanceof AbstractViewFrontPanel) {
          AbstractViewFrontPanel frontPanel = (AbstractViewFrontPanel) underlyingPanel;
          mTileController.dropToFront(frontPanel.backpanel().coordinates(), mDragLabel.abstractTileData());
        }
        else {
          mTileController.dropToBack(backPanel.coordinates(), mDragLabel.abstractTileData());
        }
      }
      else if (underlyingPanel instanceof PathPanel) {
        JPanel panel = getElementFromPathPanel(me);
        if (panel instanceof PathParentTilePanel) {
          PathParentTilePanel parentTilePanel = (PathParentTilePanel)panel;
          // Dropping on the path entry of the tile's own parent moves nothing, so only a redraw is
          // done.
          if (!parentTilePanel.groupTileData().equals(mDragLabel.abstractTileData().parentTile())) {
            mTileController.moveTile(mDragLabel.abstractTileData(), parentTilePanel.groupTileData());
          }
          else {
            mModelChangeEventDispatcher.dispatchReset();
          }
        }
        else {
          mClickedPanel.add(mDragLabel);
          mClickedPanel.revalidate();
          mModelChangeEventDispatcher.dispatchReset();
        }
      }
      else {
        // Any other drop target returns the tile to the panel it was taken from and redraws.
        mClickedPanel.add(mDragLabel);
        mClickedPanel.revalidate();
        mModelChangeEventDispatcher.dispatchReset();
      }
      // A finished drag always leaves the view in DefaultMode.
      if(mTileController.mode() != AbstractTileController.Mode.DefaultMode) {
        mTileController.setMode(AbstractTileController.Mode.DefaultMode);        
      }
      mPanelIsMoving = false;
      repaint();
      
      mDragLabel = null;
    }
    
    /**
     * Uses the panel found by the preceding press; a popup opens only when that panel's first
     * child is a front panel that is also a PopupableTile.
     */
    private void handleMouseRightRelease(MouseEvent mouseEvent) {
      mPopUpCoordinates = null;
      if (mClickedPanel == null) {
        return;
      }
      Component[] components = mClickedPanel.getComponents();
      if (components.length == 0) {
        return;
      }

      if(components[0] instanceof AbstractViewFrontPanel && components[0] instanceof PopupableTile) {
        PopupableTile tile = (PopupableTile)components[0];
        JPopupMenu popupMenu = tile.createPopupMenu();
        // Storing the menu as the component popup menu lets escAction and the next mouse press
        // find and close it.
        setComponentPopupMenu (popupMenu);
        Point targetPoint = mouseEvent.getLocationOnScreen();
        SwingUtilities.convertPointFromScreen(targetPoint, getOuter());
        popupMenu.show(getOuter(), targetPoint.x, targetPoint.y);

        // Converts the point in the back panels view to grid cells by dividing by backWidth() and
        // backHeigth(). For example, with 100 x 80 the point (250, 130) becomes cell (2, 1).
        Point cellPoint = mouseEvent.getLocationOnScreen();
        SwingUtilities.convertPointFromScreen(cellPoint, mBackPanelsView);
        mPopUpCoordinates = new Point(cellPoint.x / ViewBackPanel.backWidth(), cellPoint.y / ViewBackPanel.backHeigth());
      }
    }
    
    @Nullable
    AbstractViewPanel getUnderlyingPanel(MouseEvent event) {
      Point targetPoint = event.getLocationOnScreen();
      SwingUtilities.convertPointFromScreen(targetPoint, getOuter());
      Component[] components = null;

      // In the path bar only an element that is an AbstractViewPanel can be a target; other
      // elements and gaps give null.
      if(mPathPanel.getBounds().contains(targetPoint)) {
        JPanel flowLayout = mPathPanel.flowPanel();
        targetPoint = event.getLocationOnScreen();
        SwingUtilities.convertPointFromScreen(targetPoint, flowLayout);
        components = flowLayout.getComponents();
        for (Component component : components) {
          if(component.getBounds().contains(targetPoint)) {
            if(component instanceof AbstractViewPanel) {
              return (AbstractViewPanel)component;
            }
            else {
              return null;
            }
          }
        }
        return null;
      }
      else if(mBackPanelsScrollPane.getBounds().contains(targetPoint)) {
        targetPoint = event.getLocationOnScreen();
        JViewport viewport = mBackPanelsScrollPane.getViewport(); 
        SwingUtilities.convertPointFromScreen(targetPoint, viewport);
        Component component = viewport.getComponentAt(targetPoint);
        if(!(component instanceof BackPanelsView)) {
          return null;
        }
        BackPanelsView backPanelsView = (BackPanelsView) component;
        targetPoint = event.getLocationOnScreen();
        SwingUtilities.convertPointFromScreen(targetPoint, backPanelsView);
        component = backPanelsView.getComponentAt(targetPoint);
        if(!(component instanceof ViewBackPanel)) {
          return null;
        }
        ViewBackPanel backPanel = (ViewBackPanel) component;
        targetPoint = event.getLocationOnScreen();
        SwingUtilities.convertPointFromScreen(targetPoint, backPanel);
        Component lastComponent = backPanel.getComponentAt(targetPoint);
        // In the grid a front panel wins over its cell; an empty cell returns the back panel
        // itself.
        if(lastComponent == null) {
          return null;
        }
        if(lastComponent instanceof AbstractViewFrontPanel) {
          return (AbstractViewFrontPanel) lastComponent;
        }
        else {
          return backPanel;
        }
      }
      else {
        return null;
      }
    }

  }


  /**
   * Keeps the path bar full width at the top and the scroll pane filling the rest; for example at
   * 800 x 600 with a path bar height of 40 the scroll pane gets (0, 40, 800, 560).
   */
  private class TileViewResizeListener extends ComponentAdapter {

    @Override
    public void componentResized(ComponentEvent e) {
      SwingUtilities.invokeLater(() -> {
        mPathPanel.setBounds(0, 0, TileView.this.getWidth(), PathPanel.PANEL_HEIGHT);
        mBackPanelsScrollPane.setBounds(0, PathPanel.PANEL_HEIGHT, TileView.this.getWidth(), TileView.this.getHeight() - PathPanel.PANEL_HEIGHT);
        if(mHoverController.hoverIsShown()) {
          mHoverController.updateSize();
        }
        // The reset also reaches resizeBPV, so the grid's preferred size follows the new viewport
        // size.
        mModelChangeEventDispatcher.dispatchReset();
      });
    }
  }

}
