/*
 * Shows a three-step slider that selects the tile size stored in the client manager settings. The
 * constructor maps the stored size to a slider position. stateChanged maps positions back to
 * sizes, writes them to the settings and dispatches a model reset so the tile view redraws.
 */
package ch.abacus.abaclient.clientmanager.header;

import ch.abacus.abaclient.clientmanager.general.GlobalAbaClientManager;
import ch.abacus.abaclient.clientmanager.tile.TileView;
import ch.abacus.abaclient.lib.settings.TileSize;

import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.annotation.Nonnull;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The status bar which contains the Slider to determine the size of the Links.
 *
 */
public class StatusBar extends JPanel implements ChangeListener {

	private final GlobalAbaClientManager mGlobalAbaClientManager;
	private final TileView mTileView;
	private final JSlider mSlider;

	private static final int SMAL = 0;
	private static final int MEDIUM = 1;
	private static final int LARGE = 2;


	public StatusBar(@Nonnull TileView tileView)

	{
		mTileView = tileView;
		setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 2));
		mGlobalAbaClientManager = GlobalAbaClientManager.getInstance();

		mSlider = new JSlider();
		// The minimum stays at the JSlider default of 0, so the slider covers exactly the
		// positions SMAL, MEDIUM and LARGE, 0 to 2.
		mSlider.setMaximum(LARGE);
		mSlider.setPreferredSize(new Dimension(80, 24));
		mSlider.setOpaque(true);
		add(mSlider);

		TileSize size = mGlobalAbaClientManager.getAbaClientManagerSettings().getTileSize();

		if (size == TileSize.Large) {
			mSlider.setValue(LARGE);
		}
		else if (size == TileSize.Medium) {
			mSlider.setValue(MEDIUM);
		}
		else {
			mSlider.setValue(SMAL);
		}

		// Registered only after the initial setValue, so restoring the stored size neither writes
		// the settings back nor triggers a reset.
		mSlider.addChangeListener(this);
	}

	@Override
	public void stateChanged(ChangeEvent e)
	{
		// Given the slider range of 0 to 2, every possible value matches one of these cases, so no
		// default branch is needed.
		switch (mSlider.getValue())
		{
		case SMAL:
			changeSize(TileSize.Smal);
			break;
		case MEDIUM:
			changeSize(TileSize.Medium);
			break;
		case LARGE:
			changeSize(TileSize.Large);
			break;
		}
	}

	/**
	 * Change the tile size within the settings and update UI
	 *
	 * @param tileSize the tilesize to set
	 */
	private void changeSize(TileSize tileSize) {
		mGlobalAbaClientManager.getAbaClientManagerSettings().setTileSize(tileSize);
		mTileView.modelChangeEventDispatcher().dispatchReset();
	}
}
