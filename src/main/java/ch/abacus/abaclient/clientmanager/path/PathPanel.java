/*
 * Builds the path bar and rebuilds it on every model reset. In the default controller mode it
 * shows one entry per parent tile of the tree model, joined by ">" separators, with the final
 * entry marked as last. In any other mode it shows a single search label instead. All changes to
 * the child list run on the event thread.
 */
package ch.abacus.abaclient.clientmanager.path;

import ch.abacus.abaclient.clientmanager.models.TreeTileModel;
import ch.abacus.abaclient.clientmanager.tile.AbstractTileController;
import ch.abacus.abaclient.clientmanager.tile.TileView;
import ch.abacus.abaclient.clientmanager.tile.observer.TileDataModelObserverInterface;
import ch.abacus.abaclient.lib.nls.NlsMap;
import ch.abacus.abaclient.lib.tree.AbstractTileData;
import ch.abacus.abaclient.lib.tree.GroupTileData;
import ch.abacus.abaclient.lib.view.ThemeManager;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.ListIterator;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class PathPanel extends JPanel implements TileDataModelObserverInterface
{
	/** Height of path tile panel. */
	public static final int PANEL_HEIGHT = 40;

	private final JPanel mFlowPanel = new JPanel(new FlowLayout()); 
	private final TileView mView;

	public PathPanel(final TileView view)
	{
		super(new BorderLayout(0, 0));
		// WEST keeps the entries at their preferred width and pinned left, after the 24 pixel left
		// inset set below.
		add(mFlowPanel, BorderLayout.WEST);
		setBorder(BorderFactory.createEmptyBorder(0, 24, 0, 0));
		mView = view;
		revalidate();
	}
	
	public JPanel flowPanel()
	{
		return mFlowPanel;
	}

	@Override
	public void modelReset()
	{
		// Queued on the event thread so that the reset may arrive from a worker thread. The old
		// entries are removed first so that they never pile up.
		SwingUtilities.invokeLater(() -> {
			mFlowPanel.removeAll();

			if (mView.tileController().mode() == AbstractTileController.Mode.DefaultMode)
			{
				final TreeTileModel dataModel = mView.treeModel();
				final ListIterator<AbstractTileData> listIterator = dataModel.parentTiles().listIterator();
				while (listIterator.hasNext())
				{
					// Every parent tile must be a GroupTileData, or this cast throws. For parents
					// A, B, C the panel gets A, >, B, >, C, with only C marked last. An empty list
					// leaves the bar empty.
					final GroupTileData groupTileData = (GroupTileData) listIterator.next();
					final boolean hasNext = listIterator.hasNext();
					mFlowPanel.add(new PathParentTilePanel(groupTileData, !hasNext));
					if (hasNext)
					{
						mFlowPanel.add(new PathGreaterPanel());
					}
				}
			}
			else
			{
				final JLabel lbl = new JLabel(NlsMap.getNlsText("SUCHE"));
				lbl.setVerticalAlignment(JLabel.CENTER);
				lbl.setFont(ThemeManager.PATH_FONT);
				mFlowPanel.add(lbl);
			}
			updateUI();
		});
	}
}
