package ch.abacus.abaclient.clientmanager.tile;

import ch.abacus.abaclient.clientmanager.tile.observer.TileDataModelObserverInterface;
import ch.abacus.abaclient.lib.DialogCenter;
import ch.abacus.abaclient.lib.exception.SwingThreadException;
import ch.abacus.abaclient.lib.view.ThemeManager;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.Nonnull;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * The BackPanels are used to show the items behind the JTiles. They can't be
 * moved and are updated according to the user events. They represent a place
 * on the grid where a JTile can be dropped.
 */
@SuppressWarnings("ALL")
public class BackPanelsView extends JPanel implements TileDataModelObserverInterface {

	/**
	 * The grid never shrinks below these minimums. Growth follows the window size and the model's
	 * furthest tile.
	 */
	public static final int MIN_ROWS_COUNT = 2;

	public static final int MIN_COLUMNS_COUNT = 3;

	/**
	 * The view that carries these back panels.
	 */
	public TileView mTileView;

	/**
	 * Amount of rows calculated by window height.
	 */
	private int mRowsCount;

	/**
	 * Amount of columns calculated by window width.
	 */
	private int mColumnCount;

	/**
	 * A Map containing each BackPanel with it's coordinates as key.
	 */
	private final HashMap<Point, ViewBackPanel> mBackPanels;

	/**
	 * The point on the grid with the greatest number of both x and y
	 */
	private Point mCurrentMaxPoint;

	/**
	 * Responsible for creating/removing BackPanels when the user resizes the
	 * window.
	 */
	private class BackPanelsResizeListener extends ComponentAdapter {
		@Override
		public void componentResized(ComponentEvent e) {
			// Deferred to the event thread, which the steps check for. Growing runs before
			// shrinking, and every step aims at the same target count, so only one direction acts.
			SwingUtilities.invokeLater(() -> {
				try {
					addColumnIfPossible();
					addRowIfPossible();
					removeColumnIfPossible();
					removeRowIfPossible();
					mTileView.modelChangeEventDispatcher().dispatchReset();
				} catch (SwingThreadException exception) {
					LOG.log(Level.SEVERE, "", e);
					DialogCenter.showExceptionDialog(exception, "");
				}
			});
		}

		private void addColumnIfPossible() throws SwingThreadException {
			if (!SwingUtilities.isEventDispatchThread()) {
				throw new SwingThreadException();
			}
			Rectangle rectangleScrollPane = mTileView.backPanelsScrollPane().getBounds();
			// The 10 pixel margin is taken off before dividing. Example: with backWidth 200, a
			// width of 610 gives 600/200 = 3 columns, but 605 gives only 2.
			int offset = 10;
			int columnsRectangleScrollPane = (int) ((rectangleScrollPane.width - offset) / ViewBackPanel.backWidth());
			// There are never fewer columns than the model's rightmost tile needs.
			// mCurrentMaxPoint is set in modelReset, which must have run before the first resize.
			int newColumnCount = Math.max(mCurrentMaxPoint.x + 1, columnsRectangleScrollPane);
			// Add Columns if needed
			while (mColumnCount + 1 <= newColumnCount) {
				mColumnCount++;
				// The new column's index is the old count. Each new panel gets its own grid cell,
				// is registered as an observer and is stored by its coordinate.
				int x = mColumnCount - 1;
				for (int y = 0; y < mRowsCount; y++) {
					Point coordinate = new Point(x, y);
					ViewBackPanel viewBackPanel = new ViewBackPanel(mTileView, coordinate);
					add(viewBackPanel, createGBC(x, y));
					mTileView.modelChangeEventDispatcher().addObserver(viewBackPanel);
					mBackPanels.put(coordinate, viewBackPanel);
				}
			}
		}

		private void addRowIfPossible() throws SwingThreadException {
			if (!SwingUtilities.isEventDispatchThread()) {
				throw new SwingThreadException();
			}
			Rectangle rectangleScrollPane = mTileView.backPanelsScrollPane().getBounds();
			int offset = 10;
			int rowsRectangleScrollPane = (int) ((rectangleScrollPane.height - offset) / ViewBackPanel.backHeigth());
			int newRowCount = Math.max(mCurrentMaxPoint.y + 1, rowsRectangleScrollPane);
			// Add Rows if needed
			while (mRowsCount + 1 <= newRowCount) {
				mRowsCount++;
				int y = mRowsCount - 1;
				for (int x = 0; x < mColumnCount; x++) {
					Point coordinate = new Point(x, y);
					ViewBackPanel viewBackPanel = new ViewBackPanel(mTileView, coordinate);
					add(viewBackPanel, createGBC(x, y));
					mTileView.modelChangeEventDispatcher().addObserver(viewBackPanel);
					mBackPanels.put(coordinate, viewBackPanel);
				}
			}
		}

		private void removeColumnIfPossible() throws SwingThreadException {
			if (!SwingUtilities.isEventDispatchThread()) {
				throw new SwingThreadException();
			}
			Rectangle rectangleScrollPane = mTileView.backPanelsScrollPane().getBounds();
			int offset = 10;
			int columnsRectangleScrollPane = (int) ((rectangleScrollPane.width - offset) / ViewBackPanel.backWidth());
			int newColumnCount = Math.max(mCurrentMaxPoint.x + 1, columnsRectangleScrollPane);
			// Removal also honours the minimum; growing needs no such check because the counts
			// start at the minimum.
			newColumnCount = Math.max(newColumnCount, MIN_COLUMNS_COUNT);
			// Remove columns if needed
			while (mColumnCount > newColumnCount) {
				mColumnCount--;
				for (int y = 0; y < mRowsCount; y++) {
					int x = mColumnCount;
					ViewBackPanel backPanel = mBackPanels.remove(new Point(x, y));
					mTileView.modelChangeEventDispatcher().removeObserver(backPanel);
					remove(backPanel);
				}
			}
		}

		private void removeRowIfPossible() throws SwingThreadException {
			if (!SwingUtilities.isEventDispatchThread()) {
				throw new SwingThreadException();
			}
			Rectangle rectangleScrollPane = mTileView.backPanelsScrollPane().getBounds();
			int offset = 10;
			int rowsRectangleScrollPane = (int) ((rectangleScrollPane.height - offset) / ViewBackPanel.backHeigth());
			int newRowCount = Math.max(mCurrentMaxPoint.y + 1, rowsRectangleScrollPane);
			newRowCount = Math.max(newRowCount, MIN_ROWS_COUNT);
			// Remove rows if needed
			while (mRowsCount > newRowCount) {
				mRowsCount--;
				for (int x = 0; x < mColumnCount; x++) {
					int y = mRowsCount;
					ViewBackPanel backPanel = mBackPanels.remove(new Point(x, y));
					mTileView.modelChangeEventDispatcher().removeObserver(backPanel);
					remove(backPanel);
				}
			}
		}

	}

	private static final Logger LOG = Logger.getLogger(BackPanelsView.class.getSimpleName());

	/**
	 * Creates GridBackPanel with default dimensions, later the dimension is set
	 * by user resizing the window.
	 */
	public BackPanelsView(@Nonnull TileView tileView) {
		mTileView = tileView;
		mRowsCount = MIN_ROWS_COUNT;
		mColumnCount = MIN_COLUMNS_COUNT;
		mBackPanels = new HashMap<>();
		setLayout(new GridBagLayout());
		addComponentListener(new BackPanelsResizeListener());

		// The filler at cell 999/999 takes all spare weight, so the panels keep their size and
		// stay packed top-left. The grid must stay below 999 columns and rows.
		GridBagConstraints gbc = createGBC(999, 999);
		gbc.weighty = 1.0;
		gbc.weightx = 1.0;
		gbc.fill = GridBagConstraints.BOTH;
		add(new JPanel(), gbc);

		calculateMinSize();
		setBackground(ThemeManager.BACKGROUND_COLOR_GRAY);
		setOpaque(true);
	}

	/**
	 * Calculates the minimal size of the mBackPanels fittings.
	 */
	private void calculateMinSize() {
		// With the starting counts this is 3 × backWidth by 2 × backHeigth.
		int maxColum = Math.max(mColumnCount, MIN_COLUMNS_COUNT);
		int maxRow = Math.max(mRowsCount, MIN_ROWS_COUNT);
		Dimension minimumSize = new Dimension(ViewBackPanel.backWidth() * maxColum, ViewBackPanel.backHeigth() * maxRow);
		setMinimumSize(minimumSize);
	}

	/**
	 * Places BackPanels on their correct position according to {@code mRowsCount}
	 * rows and {@code mColumnCount} columns.
	 */
	public void initTiles() {
		//First time set each component to the grid.
		int width = ViewBackPanel.backWidth();
		int heigth = ViewBackPanel.backHeigth();

		// Builds mRowsCount × mColumnCount panels, 2 × 3 at construction; the resize listener adds
		// any further ones.
		for (int row = 0; row < mRowsCount; row++) {
			for (int column = 0; column < mColumnCount; column++) {
				Point coordinate = new Point(column, row);
				ViewBackPanel viewBackPanel = new ViewBackPanel(mTileView, coordinate);
				viewBackPanel.setBounds(column * width, row * heigth, width, heigth);
				add(viewBackPanel, createGBC(column, row));
				mTileView.modelChangeEventDispatcher().addObserver(viewBackPanel);
				mBackPanels.put(coordinate, viewBackPanel);
			}
		}
	}

	/**
	 * @return {@link BackPanelsView#mRowsCount}
	 */
	public int rowCount() {
		return mRowsCount;
	}

	/**
	 * @return {@link BackPanelsView#mColumnCount}
	 */
	public int columnCount() {
		return mColumnCount;
	}

	/**
	 * Calculates the current point with most row count and column count in correlation
	 * with the {@link TileModel}.
	 */
	@Override
	public void modelReset() {
		// The model counts minus one give the furthest index in use. Example: a model with 4
		// columns and 3 rows yields (3,2), so the listener keeps at least 4 columns and 3 rows.
		mCurrentMaxPoint = new Point(mTileView.model().columnCount() - 1, mTileView.model().rowCount() - 1);
	}

	private GridBagConstraints createGBC(int x, int y) {
		return GridBagConstraintsCreator.createGBC(x, y);
	}

}
