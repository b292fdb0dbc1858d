/*
 * Provides the header's search field, which drives the tile controller's search as the user types
 * and returns to normal browsing when the field is cleared. Every document change calls search().
 * Non-empty text resets the navigator position and then searches. Empty text while in search mode
 * switches to default mode and dispatches a model reset. As a model observer, modelReset clears
 * the field whenever a reset arrives outside search mode.
 */
package ch.abacus.abaclient.clientmanager.header;

import ch.abacus.abaclient.clientmanager.tile.AbstractTileController;
import ch.abacus.abaclient.clientmanager.tile.TileView;
import ch.abacus.abaclient.clientmanager.tile.observer.TileDataModelObserverInterface;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * The search bar
 *
 */
public class SearchBarView extends JPanel implements TileDataModelObserverInterface {

    private final TileView mTileView;
    private final JTextField mTextField;

    public SearchBarView(TileView tileView) {
        setLayout(new BorderLayout());
        mTileView = tileView;

        mTextField = new JTextField();
        mTextField.setPreferredSize(new Dimension(200, 24));
        add(mTextField, BorderLayout.CENTER);

        mTextField.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void changedUpdate(DocumentEvent e) {
                search();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                search();
            }

            @Override
            public void insertUpdate(DocumentEvent e) {
                search();
            }

            public void search() {
                if (mTextField.getText().length() >= 1) {
                    // Resetting the navigator's current point before each search keeps it from
                    // pointing at a cell of the previous result layout.
                    mTileView.tileController().tileNavigator().resetCurrentPoint();
                    mTileView.tileController().searchTile(mTextField.getText());
                } else if (mTextField.getText().isEmpty()
                        && mTileView.tileController().mode() == AbstractTileController.Mode.SearchMode) {
                    // The mode is switched before the reset is dispatched, so observers such as
                    // modelReset below already see default mode when the reset reaches them.
                    mTileView.tileController().setMode(AbstractTileController.Mode.DefaultMode);
                    mTileView.modelChangeEventDispatcher().dispatchReset();
                }
            }
        });
    }

    public void setFocusToTextField() {
        mTextField.requestFocusInWindow();
    }

    @Override
    public void modelReset() {
        // While searching, the typed text is kept; any other reset, for example one from the tile
        // size slider, empties the field.
        if (mTileView.tileController().mode() != AbstractTileController.Mode.SearchMode) {
            mTextField.setText("");
        }
    }
}
