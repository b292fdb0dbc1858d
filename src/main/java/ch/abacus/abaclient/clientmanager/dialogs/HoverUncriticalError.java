/*
 * Builds the error card shown inside the overlay. It stacks, in one GridBag column, a red title,
 * an optional message, optional exception details in a scroll pane, and a close button. The close
 * button hides the overlay through the HoverController and is the component that receives focus
 * when the card is placed.
 */
package ch.abacus.abaclient.clientmanager.dialogs;

import ch.abacus.abaclient.clientmanager.tile.GridBagConstraintsCreator;
import ch.abacus.abaclient.clientmanager.tile.TileView;
import ch.abacus.abaclient.lib.nls.NlsMap;
import ch.abacus.abaclient.lib.view.ThemeManager;
import ch.abacus.java.ExceptionUtil;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * The {@code HoverUncriticalError} is a {@link HoverAbstractPanel} to inform
 * user about an uncritical error. The user can read information about the error
 * and can show the user that there was an error. The difference between an
 * critical and uncritical one: In case of a critical one, the AbaClientManager
 * can not start. In a uncritical one, AbaClientManager can work without issues
 * and error is maybe only a local one.
 */
public class HoverUncriticalError extends HoverAbstractPanel {

    /**
     * Only the heights, 400 and 800, limit the exception area; its width follows the card through
     * fill BOTH and weightx.
     */
    private static final Dimension MIN_DIMENSION_EXCEPTION_SCROLL_PANE = new Dimension(-1, 400);
    private static final Dimension MAX_DIMENSION_EXCEPTION_SCROLL_PANE = new Dimension(-1, 800);
    private static final Insets INSETS_EXCEPTION_SCROLL_PANE = new Insets(5, 0, 10, 0);

    private final JButton mCloseButton;

    /**
     * y is incremented after each add, so rows stay contiguous whatever is left out. With both
     * message and exception, the rows are 0 to 3; with neither, the title is row 0 and the close
     * button row 1.
     */
    public HoverUncriticalError(TileView tileView, @Nullable String message, @Nullable Exception exception) {
        super(tileView);
        setLayout(new GridBagLayout());
        setOpaque(true);
        int y = 0;
        add(createTitleLabel(), GridBagConstraintsCreator.createGBC(0, y++));
        if (message != null) {
            add(createMessageTextArea(message), GridBagConstraintsCreator.createGBC(0, y++));
        }
        if (exception != null) {
            final JTextArea textArea = createExceptionTextArea(exception);
            final JScrollPane sp = new JScrollPane(textArea);
            sp.setMinimumSize(MIN_DIMENSION_EXCEPTION_SCROLL_PANE);
            sp.setMaximumSize(MAX_DIMENSION_EXCEPTION_SCROLL_PANE);
            final GridBagConstraints gridBagConstraints = GridBagConstraintsCreator.createGBC(0, y++);
            // weightx and fill let the scroll pane stretch with the card, and weighty 0.3 gives it
            // part of any extra vertical space.
            gridBagConstraints.weightx = 1.0;
            gridBagConstraints.weighty = 0.3;
            gridBagConstraints.fill = GridBagConstraints.BOTH;
            gridBagConstraints.insets = INSETS_EXCEPTION_SCROLL_PANE;
            add(sp, gridBagConstraints);
        }
        // The button is kept in a field because setFocusToElementInPanel needs it after
        // construction.
        mCloseButton = createCloseButton();
        add(mCloseButton, GridBagConstraintsCreator.createGBC(0, y++));
        setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        setBackground(ThemeManager.BACKGROUND_COLOR_WHITE);
    }

    private JLabel createTitleLabel() {
        final JLabel title = new JLabel();
        title.setFont(ThemeManager.TILE_TITLE_FONT);
        title.setText(NlsMap.getNlsText("FEHLER"));
        title.setForeground(Color.red);
        return title;
    }

    private JTextArea createMessageTextArea(@Nonnull String message) {
        final JTextArea textArea = new JTextArea();
        textArea.setText(message);
        return textArea;
    }

    private JTextArea createExceptionTextArea(@Nonnull Exception e) {
        final JTextArea textArea = new JTextArea();
        final StringBuilder stringBuilder = new StringBuilder();
        // If getMessage returns null, StringBuilder appends the text "null" before the stack
        // trace.
        stringBuilder.append(e.getMessage());
        stringBuilder.append(System.lineSeparator());
        stringBuilder.append(ExceptionUtil.fullStackTrace(e));
        textArea.setText(stringBuilder.toString());
        return textArea;
    }

    public JButton createCloseButton() {
        final JButton button = new JButton(NlsMap.getNlsText("SCHLIESSEN"));
        // closeHoverPanel reaches HoverController.hideHoverPanel, which queues the removal of the
        // overlay.
        button.addActionListener(e -> { closeHoverPanel(); });
        return button;
    }

    @Override
    public void setFocusToElementInPanel() {
        // HoverPanel.setInsidePanel calls this right after adding the card, so keyboard input
        // starts on the close button.
        mCloseButton.requestFocusInWindow();
    }
}
