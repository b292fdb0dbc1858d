/*
 * One breadcrumb entry showing a GroupTileData's name, with a hand cursor, that cannot be dragged.
 * Its label colour is chosen by updateColors from the hover state that viewPanelState reports and
 * from whether this is the final entry of the path.
 */
package ch.abacus.abaclient.clientmanager.path;

import ch.abacus.abaclient.clientmanager.tile.AbstractViewPanel;
import ch.abacus.abaclient.lib.tree.GroupTileData;
import ch.abacus.abaclient.lib.view.ThemeManager;

import java.awt.Cursor;
import java.awt.FlowLayout;

import javax.swing.JLabel;

/**
 * This class resembles the tile panel for the path.
 */
public class PathParentTilePanel extends AbstractViewPanel
{
	/** GroupTileData */
	private final GroupTileData mGroupTileData;
	
	/**
	 * True for the final entry of the path, which gets its own colour when not hovered.
	 */
	private final boolean mIsLastPanel;
	
	private final JLabel mJLabel;

	/**
	 * @param aGroupTileData the group tile data
	 */
	public PathParentTilePanel(final GroupTileData aGroupTileData, final boolean isLastPanel)
	{
		mGroupTileData = aGroupTileData;
		mIsLastPanel = isLastPanel;
		setLayout(new FlowLayout());
		setBorder(null);
		setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));

		final JLabel lbl = new JLabel(mGroupTileData.name());
		lbl.setVerticalAlignment(JLabel.CENTER);
		lbl.setFont(ThemeManager.PATH_FONT);
		// The label must be stored before updateColors runs, because that method sets its
		// foreground.
		mJLabel = lbl;
		updateColors();
		add(lbl);
	}

	public GroupTileData groupTileData()
	{
		return mGroupTileData;
	}

	@Override
	protected void updateColors()
	{
		// Hover takes precedence, so a hovered last entry shows HOVER_COLOR, not PATH_COLOR_LAST.
		if (viewPanelState() == ViewPanelState.HoveredState)
		{
			mJLabel.setForeground(ThemeManager.HOVER_COLOR);
		}
		else if (mIsLastPanel)
		{
			mJLabel.setForeground(ThemeManager.PATH_COLOR_LAST);
		}
		else
		{
			mJLabel.setForeground(ThemeManager.PATH_COLOR);
		}
		mJLabel.updateUI();
	}

	@Override
	public boolean dragable()
	{
		return false;
	}
}
