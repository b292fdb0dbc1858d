/*
 * Builds the header's right-hand strip, laid out left to right by a FlowLayout: a search bar
 * followed by three borderless icon buttons for adding, refreshing and settings. The search bar is
 * registered as an observer of the tile view's model change dispatcher, so it reacts to model
 * resets. The add button opens a popup built by the static getNewActionPopUp, whose items forward
 * to the tile view's hover controller. Refresh forwards to the tile controller and settings to the
 * hover controller. On macOS the settings method is also installed as the application's
 * preferences handler.
 */
package ch.abacus.abaclient.clientmanager.header;

import ch.abacus.abaclient.clientmanager.dialogs.HoverController;
import ch.abacus.abaclient.clientmanager.general.ManagerFileManager;
import ch.abacus.abaclient.clientmanager.tile.TileView;
import ch.abacus.abaclient.lib.nls.NlsMap;
import ch.abacus.java.OSUtil;
import ch.abacus.java.ReflectionUtil;
import ch.abacus.lib.swing.os.osx.OSXApplication;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

/**
 * The icon panel to manipulate things
 *
 */
public class HeaderMenuIconView extends JPanel {

    /**
     * Kept so setFocusToSearchBar can pass focus requests from the enclosing header on to the text
     * field.
     */
    private final SearchBarView mSearchBarView;

    private final TileView mTileView;

    /**
     * Creates the icon panel for the given tile view
     */
    public HeaderMenuIconView(@Nonnull TileView tileView) {
        mTileView = tileView;

        setLayout(new FlowLayout());

        mSearchBarView = new SearchBarView(tileView);
        tileView.modelChangeEventDispatcher().addObserver(mSearchBarView);
        add(mSearchBarView);

        // The add button gets no action listener; the mouse listener below opens the popup at the
        // click position inside the button, which an ActionEvent does not carry.
        JButton btnAdd = addButton(ManagerFileManager.iconPlus(), null);
        btnAdd.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // A new popup is built on every click, so the menu texts are read from NlsMap each
                // time.
                getNewActionPopUp(mTileView.hoverController()).show(btnAdd, e.getX(), e.getY());
            }
        });

        addButton(ManagerFileManager.iconRefresh(), e -> updateAllServerInfos());
        addButton(ManagerFileManager.iconSettings(), e -> showSettingsPane());

        // The handler method is looked up by the name "showSettingsPane" with no parameters, so
        // renaming that private method or changing its signature breaks the macOS preferences
        // entry.
        if (OSUtil.isMac()) {
            OSXApplication
                    .getInstance()
                    .setPreferencesHandler(this,
                            ReflectionUtil.getAccessibleMethod(getClass(), "showSettingsPane", new Class[0]));
        }
    }

    private void showSettingsPane() {
        mTileView.hoverController().showSettingsPane(this);
    }

    private void updateAllServerInfos() {
        mTileView.tileController().updateAllServerInfos();
    }

    /**
     * Creates an icon-only button, adds it to this panel in call order, which fixes its place
     * after the search bar, and returns it so callers can attach more listeners; a null action
     * leaves it without an action listener.
     */
    private JButton addButton(Icon icon, @Nullable ActionListener action) {
        JButton button = new JButton(icon);
        if (action != null) {
            button.addActionListener(action);
        }
        button.setPreferredSize(new Dimension(44, 24));
        button.setBorder(null);
        button.setRolloverEnabled(false);
        button.setBorderPainted(false);
        button.setFocusPainted(false);
        // Not focusable, so clicking an icon does not take keyboard focus away from the search
        // field.
        button.setFocusable(false);
        button.setContentAreaFilled(false);
        button.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        add(button);
        return button;
    }

    /**
     * Set focus from outside to the search bar
     */
    public void setFocusToSearchBar() {
        mSearchBarView.setFocusToTextField();
    }

    /**
     * Returns the popup menu to add new links, groups etc.
     *
     * @return the popup menu
     */
    public static JPopupMenu getNewActionPopUp(HoverController hoverController) {
        // Each call returns a fresh popup with three entries, whose actions open the hover
        // controller's link editor, its link editor with the arguments true and null, and its
        // group editor.
        JPopupMenu popupMenu = new JPopupMenu();
        JMenuItem addTile = new JMenuItem(new AbstractAction(NlsMap.getNlsText("NEUE_VERKNUEPFUNG_HINZUFUEGEN")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                hoverController.showLinkEditor();
            }
        });
        addTile.setToolTipText(NlsMap.getNlsText("FUEGEN_SIE_EINE_NEUE_ABACUS_INSTALLATION_HINZU"));
        popupMenu.add(addTile);

        JMenuItem addTileUrl = new JMenuItem(new AbstractAction(NlsMap.getNlsText("NEUE_URL_HINZUFUEGEN")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                hoverController.showLinkEditor(true, null);
            }
        });
        addTileUrl.setToolTipText(NlsMap.getNlsText("FUEGEN_SIE_EINE_FREI_WAEHLBARE_URL_HINZU"));
        popupMenu.add(addTileUrl);

        JMenuItem addGroup = new JMenuItem(new AbstractAction(NlsMap.getNlsText("NEUE_GRUPPE_HINZUFUEGEN")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                hoverController.showGroupEditor();
            }
        });
        addGroup.setToolTipText(NlsMap.getNlsText("FUEGEN_SIE_EINE_NEUE_GRUPPE_HINZU"));
        popupMenu.add(addGroup);

        return popupMenu;
    }
}
