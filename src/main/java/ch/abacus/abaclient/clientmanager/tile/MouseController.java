package ch.abacus.abaclient.clientmanager.tile;

import ch.abacus.abaclient.lib.view.ThemeManager;

import javax.swing.JPanel;

/**
 * Sets cursor image on hovering a JPanel.
 */
@SuppressWarnings("ALL")
public class MouseController {

	/**
	 * Sets the hover cursor on the given JPanel.
	 * @param panel the panel that gets the hover cursor
	 */
	public void registerJPanel(JPanel panel) {

		// Only the cursor is set here; no mouse listener is added.
		panel.setCursor(ThemeManager.HOVER_CURSOR);
	}
}
