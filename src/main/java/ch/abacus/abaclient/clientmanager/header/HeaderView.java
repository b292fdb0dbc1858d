/*
 * Lays out the top header in a BorderLayout, with a logo label on the left and the
 * HeaderMenuIconView on the right, finished with a one-pixel bottom line and inner padding. Focus
 * requests for the search bar are passed through to the icon view.
 */
package ch.abacus.abaclient.clientmanager.header;

import ch.abacus.abaclient.clientmanager.general.ManagerFileManager;
import ch.abacus.abaclient.clientmanager.tile.TileView;
import ch.abacus.abaclient.lib.view.ThemeManager;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The header panel
 *
 */
public class HeaderView extends JPanel {
    public static final int MINIMAL_HEIGHT = 46;

    private final HeaderMenuIconView mHeaderMenuIconView;

    public HeaderView(TileView tileView) {
        setLayout(new BorderLayout());

        // Add logo icon
        JLabel lblLogo = new JLabel(ManagerFileManager.iconAbacusLogoBW());
        add(lblLogo, BorderLayout.WEST);

        // Add right hand icons
        mHeaderMenuIconView = new HeaderMenuIconView(tileView);
        add(mHeaderMenuIconView, BorderLayout.EAST);

        // Only the height of MINIMAL_HEIGHT, 46 pixels, is meant here; the border below takes 1
        // pixel at the bottom plus 4 pixels of padding above and below inside it.
        setPreferredSize(new Dimension(10, MINIMAL_HEIGHT));
        setBorder(BorderFactory
                .createCompoundBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, ThemeManager.BORDER_COLOR),
                        BorderFactory.createEmptyBorder(4, 16, 4, 16)));
    }

    public void setFocusToSearchView() {
        mHeaderMenuIconView.setFocusToSearchBar();
    }
}
