package ch.abacus.abaclient.clientmanager.tile.fronttiles;

import javax.swing.JPopupMenu;

/**
 * 
 * This is the Interface which needs a Tile if it want's to popup a context menu
 * 
 *
 */
public interface PopupableTile {

	/**
	 * Creates the popup menu of the tile
	 */
	JPopupMenu createPopupMenu();
}
