package ch.abacus.abaclient.clientmanager.tile;

import ch.abacus.abaclient.clientmanager.AbaClientStarter;
import ch.abacus.abaclient.clientmanager.general.GlobalAbaClientManager;
import ch.abacus.abaclient.clientmanager.serverinfos.ServerInfoService;
import ch.abacus.abaclient.clientmanager.serverinfos.ServerMaintenanceService;
import ch.abacus.abaclient.clientmanager.serverinfos.URLView;
import ch.abacus.abaclient.clientmanager.tile.abastart.AbaStartCFGConverter;
import ch.abacus.abaclient.clientmanager.tile.abastart.Logging;
import ch.abacus.abaclient.lib.FileManager;
import ch.abacus.abaclient.lib.nls.NlsMap;
import ch.abacus.abaclient.lib.tree.AbstractTileData;
import ch.abacus.abaclient.lib.tree.GroupTileData;
import ch.abacus.abaclient.lib.tree.LinkTileData;

import java.awt.Desktop;
import java.awt.Point;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.Nonnull;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Handles the user interactions with the tiles: dragging, opening, moving,
 * copying, removing, searching and updating the server infos.
 */
@SuppressWarnings("ALL")
public class AbstractTileController {

	/**
	 * Represents the different modes for <code>TileController and TileModel</code>.
	 */
	public enum Mode {
		InvalidMode,
		SearchMode,
		DefaultMode
	}

	/**
	 * Represents the current status of the mode.
	 */
	private Mode mMode;

	/**
	 * Maintains the interaction between the model and view.
	 */
	private final TileView mView;

	/**
	 * Service for updating the server infos.
	 */
	private final ServerInfoService mServerInfoService;

	/**
	 * Service for all server maintenance states.
	 */
	private final ServerMaintenanceService mServerMaintenanceService;

	/**
	 * Navigate trough {@link TileModel}
	 */
	private final TileNavigator mTileNavigator;

	public TileNavigator tileNavigator() {
		return mTileNavigator;
	}

	private static final Logger LOG = Logger.getLogger(AbstractTileController.class.getSimpleName());

	/**
	 * Instantiates a TileController by passing in starter-view.
	 * 
	 */
	public AbstractTileController(TileView view) {
		mView = view;
		// Starts in DefaultMode; goToParentInModel and group navigation only act in this mode.
		mMode = Mode.DefaultMode;

		mServerInfoService = new ServerInfoService();
		mServerMaintenanceService = new ServerMaintenanceService();
		mTileNavigator = new TileNavigator(mView);
	}

	/**
	 * Returns the current mode (default or search-mode) the application is
	 * running in.
	 *
	 * @return current mode.
	 */
	public Mode mode() {
		return mMode;
	}

	/**
	 * Changes the current mode the application is running in.
	 * 
	 * @param mode
	 *            the mode to change the current to.
	 */
	public void setMode(Mode mode) {
		// A reset is dispatched only on a real change, so setting the same mode again does not
		// redraw the view.
		if (mMode != mode) {
			mMode = mode;
			mView.modelChangeEventDispatcher().dispatchReset();
		}
	}

	/**
	 * Start editing a tile with empty values.
	 */
	public void createNewElement() {
		mView.hoverController().showLinkEditor();
	}

	/**
	 * A tile is dragged to the front face of a group tile. Adds the dragged
	 * tile to the group and sets the coordinates of the tile onto a free
	 * coordinate value. If the group tile is dragged from another group the
	 * old group needs no longer contain the event.
	 *
	 * @param crt        the point to drop too
	 * @param sourceData the dragged tile which should be moved.
	 */
	public void dropToFront(Point crt, AbstractTileData sourceData) {
		// The outcome depends on what lies under the drop point. A group takes the tile as a
		// child, a link opens the group editor, and an empty cell just moves the tile there.
		// Settings are saved in every case but a group without a free place.
		AbstractTileData dataTarget = mView.model().tileData(crt);
		if (dataTarget instanceof GroupTileData) {
			GroupTileData targetGroup = (GroupTileData) dataTarget;
			Point emptyPlace = targetGroup.getEmptyPlace(preferedColumnCount());
			// Without a free place in the group the tile stays where it was, as in moveTile.
			if (emptyPlace.x < 0 || emptyPlace.y < 0) {
				mView.hoverController().showUncriticalError(NlsMap.getNlsText("FEHLER_WAEHREND_DEM_VERSCHIEBEN_DER_KACHEL_NES_WURDE_KEIN_FREIER"), null);
				mView.modelChangeEventDispatcher().dispatchReset();
				return;
			}
			AbstractTileData sourceParent = sourceData.parentTile();
			//noinspection ConstantConditions
			if (sourceParent != null) {
				// The tile is detached before it joins the target group, so it is never a child of
				// two groups.
				sourceParent.removeChild(sourceData);
			}
			sourceData.setCoordinates(emptyPlace);
			dataTarget.addChildren(sourceData, true);
			// After the tree changes, the navigator's current point may sit on an empty cell, so
			// it is moved on.
			mView.tileController().tileNavigator().ifIsOnEmptyPlaceFindNextPoint();
			mView.modelChangeEventDispatcher().dispatchReset();
		}
		if (dataTarget instanceof LinkTileData) {
			// The model is not changed here; the group editor receives the target tile first, then
			// the dragged tile.
			mView.hoverController().showGroupEditor(null, new ArrayList<AbstractTileData>(Arrays.asList(dataTarget, sourceData)));
		}
		if (dataTarget == null) {
			sourceData.setCoordinates(crt);
			mView.modelChangeEventDispatcher().dispatchReset();
		}
		GlobalAbaClientManager.getInstance().saveAbaClientManagerSettings();
	}

	/**
	 * Tiles are dragged to the back of another tile. Both should change their
	 * coordinate value to the old coordinates of the other. Unlike a Windows
	 * desktop we can only place tiles grid based. That means each tile can
	 * only have values that are integer.
	 *
	 * @param targetCrt the coordinates of the target tile which is under the dragged one.
	 * @param sourceData the draggged tile which should change its coordinates.
	 */
	public void dropToBack(Point targetCrt, AbstractTileData sourceData) {
		// The source coordinates are read before anything is overwritten, so the two tiles swap.
		// Example: a source at (1,0) dropped on (3,2) sends the target to (1,0) and the source to
		// (3,2). With no tile at the target, the source just moves.
		Point sourceCrt = sourceData.coordinates();
		AbstractTileData targetData = mView.model().tileData(targetCrt);
		if (targetData != null) {
			targetData.setCoordinates(sourceCrt);
		}
		sourceData.setCoordinates(targetCrt);
		mView.modelChangeEventDispatcher().dispatchReset();
		GlobalAbaClientManager.getInstance().saveAbaClientManagerSettings();
	}

	/**
	 * Analyzes the clicked Tile and reacts to Group or Link Tiles If We got A
	 * group tile we set the model to display the group tile childTiles, if a link
	 * tile we open the connected model.
	 * 
	 * @param data
	 *            the data belonging to a tile
	 */
	public void action(AbstractTileData data) {

		// Double-click detection for this Tile.
		if (data != null && data.isShortlyFired()) {
			// A fire shortly after the last one counts as a double-click and is dropped, so a
			// double-click opens the tile only once.
			LOG.log(Level.INFO, "Double-click detected for: " + data.name());
			return;
		}
		if (data != null) {
			// This records the fire the check above compares against. Null data passes through and
			// does nothing.
			data.registerFire();
		}

		if (data instanceof LinkTileData) {
			LinkTileData linkTileData = (LinkTileData) data;
			URI uri = linkTileData.URI();
			if (uri != null) {
				// URL-only links open in the browser frame of URLView. Other links are written to a
				// temporary .abalink file and handed to the starter.
				if (linkTileData.isURLOnly()) {
					new URLView(GlobalAbaClientManager.getInstance()).showUrl(uri);
				}
				else {
					startAbaLink(uri.toASCIIString());
				}
			}

		}
		else if (data instanceof GroupTileData) {
			changeModelParent((GroupTileData) data);
		}
	}

	private void startUrl(URI uri) {
		try {
			Desktop.getDesktop().browse(uri);
		} catch (IOException e) {
			LOG.log(Level.SEVERE, "Error creating a temporary file.", e);
		}
	}

	private void startAbaLink(String url) {
		try {
			// deleteOnExit removes the file only when the JVM exits, so the starter can still read
			// it after this method returns.
			File tmpFile = File.createTempFile("abaclientprofessional_", ".abalink");
			LOG.log(Level.INFO, "Prepare to open Link");
			tmpFile.deleteOnExit();
			FileManager.createAbaLinkFile(url, tmpFile);
			GlobalAbaClientManager.getInstance().saveAbaClientSettings();
			AbaClientStarter.startAbaLink(tmpFile);
		} catch (Exception e) {
			LOG.log(Level.SEVERE, "Error creating a temporary file.", e);
		}
	}

	/**
	 * Changes the current model of the application to the model of the parent.
	 * If we are already on the top-level, nothing will happen.
	 */
	public void goToParentInModel() {
		if (mMode != Mode.DefaultMode) {
			return;
		}
		AbstractTileData parentTile = mView.treeModel().parentTile();
		// A grandparent is required: the top-level group has no parent, so nothing happens there.
		// The cast assumes every parent of a group is a GroupTileData.
		if (parentTile != null && parentTile.parentTile() != null) {
			// An invalid navigator point stays invalid. Otherwise the group being left becomes the
			// current point in the parent view.
			if (!mTileNavigator.currentPoint().equals(TileNavigator.INVALID_POINT)) {
				mTileNavigator.setCurrentPoint(parentTile.coordinates());
			}
			//noinspection ConstantConditions
			changeModelParent((GroupTileData) parentTile.parentTile());
		}
	}

	/**
	 * Changes the parent tile of the model.
	 *
	 * @param groupTileData the new group data that should be set as new parent tile.
	 */
	public void setParentForModel(GroupTileData groupTileData) {
		changeModelParent(groupTileData);
	}

	private void changeModelParent(@Nonnull GroupTileData data) {
		// Opening a group always leaves search mode. The reset below redraws the view, so
		// setMode's own reset is not needed.
		if (mMode != Mode.DefaultMode) {
			mMode = Mode.DefaultMode;
		}
		mView.treeModel().setParentTile(data);
		mView.tileController().tileNavigator().ifIsOnEmptyPlaceFindNextPoint();
		mView.modelChangeEventDispatcher().dispatchReset();
	}

	public void moveTile(AbstractTileData tileToMove, AbstractTileData newParent) {
		// newParent must be a GroupTileData, or the cast throws ClassCastException.
		GroupTileData groupTileData = (GroupTileData) newParent;

		Point newCoord = groupTileData.getEmptyPlace(preferedColumnCount());
		// A negative coordinate means the group has no free place. The tile is left untouched, but
		// the view is still reset.
		if (newCoord.x < 0 || newCoord.y < 0) {
			mView.hoverController().showUncriticalError(NlsMap.getNlsText("FEHLER_WAEHREND_DEM_VERSCHIEBEN_DER_KACHEL_NES_WURDE_KEIN_FREIER"), null);
			mView.modelChangeEventDispatcher().dispatchReset();
			return;
		}
		// The tile is detached only after a free place was found, so a failed move leaves the tree
		// unchanged.
		if (tileToMove.parentTile() != null) {
			tileToMove.parentTile().removeChild(tileToMove);
		}
		tileToMove.setCoordinates(newCoord);
		newParent.addChildren(tileToMove, true);
		mView.tileController().tileNavigator().ifIsOnEmptyPlaceFindNextPoint();
		mView.modelChangeEventDispatcher().dispatchReset();
		GlobalAbaClientManager.getInstance().saveAbaClientManagerSettings();
	}

	/**
	 * A search-request was sent to search for matches in the model. This method
	 * first changes the mode to SearchMode and later forwards the request to
	 * the SearchModel.
	 *
	 * @param searchPattern search-input from TextField
	 */
	public void searchTile(String searchPattern) {
		// A reset is always dispatched, even when the pattern is unchanged.
		if (mMode != Mode.SearchMode) {
			mMode = Mode.SearchMode;
		}
		mView.searchModel().searchString(searchPattern);
		mView.modelChangeEventDispatcher().dispatchReset();
	}

	/**
	 * Copies the specified {@link AbstractTileData} on the same level it has.
	 *
	 * @param data the data of the tile to copy
	 */
	public void copyTile(@Nonnull AbstractTileData data) {
		// Runs later on the event thread. Only link tiles with a parent are copied; groups and
		// top-level links are ignored. Coordinates are not copied, so placement is left to
		// addNewLink.
		SwingUtilities.invokeLater(() -> {
			if (data instanceof LinkTileData && data.parentTile() != null) {
				LinkTileData from = (LinkTileData) data;
				LinkTileData copy = new LinkTileData(
						from.name(),
						from.URI(),
						from.iconName(),
						from.serverInfo(),
						from.isURLOnly());
				copy.setColor(from.color());
				mView.addNewLink(copy);
			}
		});
	}

	/**
	 * Asks the user if the specified {@link AbstractTileData} should be removed from
	 * any groups and the JTiles.
	 *
	 * @param data to get the displayed name and used to delete JTiles
	 */
	public void removeTile(@Nonnull AbstractTileData data) {
		// The confirmation runs on the event thread, and nothing is deleted, reset or saved unless
		// the user answers Yes.
		SwingUtilities.invokeLater(() -> {
			String dialogText;
			if (data instanceof LinkTileData) {
				dialogText = NlsMap.getNlsText("WOLLEN_SIE_DIE_VERKNUEPFUNG_LOESCHENC");
			} else {
				dialogText = NlsMap.getNlsText("WOLLEN_SIE_DIE_GRUPPE_LOESCHENC");
			}
			if (JOptionPane.showConfirmDialog(mView.parentFrame(), dialogText, NlsMap.getNlsText("FRAGE"), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
				deleteTile(data);
				mView.modelChangeEventDispatcher().dispatchReset();
				GlobalAbaClientManager.getInstance().saveAbaClientManagerSettings();
			}
		});
	}

	/**
	 * Caches are deleted before the tile is detached. For a group, every link in nested groups at
	 * any depth loses its cache.
	 */
	private void deleteTile(@Nonnull AbstractTileData data) {
		if (data instanceof LinkTileData) {
			deleteCacheJars((LinkTileData) data);
		} else if (data instanceof GroupTileData) {
			//noinspection unchecked
			deleteCacheJars((GroupTileData) data);
		}
		if (data.parentTile() != null) {
			data.parentTile().removeChild(data);
		}
		// The back-reference is cleared even when the tile had no parent.
		data.setParentTile(null);
	}

	private void deleteCacheJars(GroupTileData groupTileData) {
		for (AbstractTileData data : groupTileData.childTiles()) {
			if (data instanceof LinkTileData) {
				deleteCacheJars((LinkTileData) data);
			}
			else if (data instanceof GroupTileData) {
				//noinspection unchecked
				deleteCacheJars((GroupTileData) data);
			}
		}
	}

	private void deleteCacheJars(LinkTileData linkTileData) {
		FileManager.deleteCache(linkTileData.URI());
	}

	/**
	 * Shows the update view, which then updates the server infos and, where
	 * shown, the maintenance infos of every {@link LinkTileData} below the
	 * current parent tile.
	 */
	public void updateAllServerInfos() {
		// The update itself runs later, as a callback handed to the update view.
		mView.hoverController().showUpdateServerInfosView(this::doUpdateAllServerInfos);
	}

	private void doUpdateAllServerInfos() {
		AbstractTileData rootTile = mView.treeModel().parentTile();
		ArrayList<LinkTileData> linkTileDatas = new ArrayList<>();
		//noinspection unchecked
		rootTile.specificNodes(LinkTileData.class, linkTileDatas);
		for (LinkTileData linkTileData : linkTileDatas) {
			updateServerInfo(linkTileData);
			// Maintenance infos are read only for links that show maintenance.
			if (linkTileData.isShowMaintenance()) {
				updateMaintenanceInfo(linkTileData);
			}
		}
	}

	/**
	 * Updates the maintenance infos of every {@link LinkTileData} below the
	 * current parent tile that shows maintenance.
	 */
	public void doUpdateAllMaintenanceInfos() {
		AbstractTileData rootTile = mView.treeModel().parentTile();
		ArrayList<LinkTileData> linkTileDatas = new ArrayList<>();
		rootTile.specificNodes(LinkTileData.class, linkTileDatas);
		for (LinkTileData linkTileData : linkTileDatas) {
			if (linkTileData.isShowMaintenance()) {
				updateMaintenanceInfo(linkTileData);
			}
		}
	}

	public void updateServerInfo(LinkTileData linkTileData) {
		// Results are reported through the model's change dispatcher.
		mServerInfoService.addLinkFile(linkTileData, mView.modelChangeEventDispatcher());
	}

	private void updateMaintenanceInfo(LinkTileData linkTileData) {
		mServerMaintenanceService.readMaintenanceInfo(linkTileData, mView.modelChangeEventDispatcher());
	}

	/**
	 * Imports a start configuration file as one new group on the current level, holding a group per
	 * configured group and a link per server button, and asks for the server infos of its links.
	 *
	 * @param cfgFile the start configuration file
	 * @param logging receives each step of the import
	 */
	public void importAbaStartTiles(@Nonnull File cfgFile, @Nonnull Logging logging) {
		GroupTileData groupTileData = new AbaStartCFGConverter(cfgFile).createGroupTileData(preferedColumnCount(), logging);
		mView.addNewGroup(groupTileData);
		if (groupTileData.parentTile() == null) {
			// not added: addNewGroup has shown why
			return;
		}
		ArrayList<LinkTileData> linkTileDatas = new ArrayList<>();
		groupTileData.specificNodes(LinkTileData.class, linkTileDatas);
		for (LinkTileData linkTileData : linkTileDatas) {
			updateServerInfo(linkTileData);
		}
		GlobalAbaClientManager.getInstance().saveAbaClientManagerSettings();
		logging.log(NlsMap.getNlsText("GRUPPE_ERFOLGREICH_IMPORTIERT"));
	}

	public int preferedColumnCount() {
		// This is the number of whole back panels that fit in the scroll pane width, truncated.
		// Example: width 650 with backWidth 200 gives 3. It is 0 when the pane is narrower than
		// one panel.
		return (int) (mView.backPanelsScrollPane().getBounds().getWidth() / ViewBackPanel.backWidth());
	}
}
