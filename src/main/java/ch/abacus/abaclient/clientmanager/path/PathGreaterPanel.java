/*
 * A fixed ">" separator label for the path bar, drawn in the theme's path font and colour, laid
 * out flush left with no gaps and no border.
 */
package ch.abacus.abaclient.clientmanager.path;

import ch.abacus.abaclient.lib.view.ThemeManager;

import java.awt.FlowLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class PathGreaterPanel extends JPanel {

	/**
	 * Instantiates a new path greater panel.
	 */
	public PathGreaterPanel() {
		setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		JLabel lbl = new JLabel(">");
		add(lbl);
		lbl.setVerticalAlignment(JLabel.CENTER);
		lbl.setFont(ThemeManager.PATH_FONT);
		lbl.setForeground(ThemeManager.PATH_COLOR);
		setBorder(null);
	}
}
