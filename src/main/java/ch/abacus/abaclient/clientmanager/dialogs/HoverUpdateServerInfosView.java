package ch.abacus.abaclient.clientmanager.dialogs;

import ch.abacus.abaclient.clientmanager.tile.TileView;
import ch.abacus.abaclient.lib.nls.NlsMap;
import ch.abacus.abaclient.lib.view.ElementFactory;
import ch.abacus.abaclient.lib.view.ProgressScreen;
import ch.abacus.abaclient.lib.view.ThemeManager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Timer;
import java.util.TimerTask;

/**
 * A panel, which is shown in the {@link HoverPanel} while the server
 * informations are updated. It shows a spinning bar and closes itself
 * afterwards.
 */
public class HoverUpdateServerInfosView extends HoverAbstractPanel {
    /**
     * Creates a new {@code HoverUpdateServerInfosView} instance.
     *
     * @param tileView The root TileView.
     */
    public HoverUpdateServerInfosView(TileView tileView) {
        super(tileView);
        setLayout(new BorderLayout());
        ElementFactory.addEmptyBorder20(this);
        // Fixed 560x220 size, which HoverPanel uses to leave the undarkened rectangle.
        Dimension dim = new Dimension(560, 220);
        setMinimumSize(dim);
        setPreferredSize(dim);
        // the spinning bar
        add(new ProgressScreen(), BorderLayout.CENTER);
        // additional text
        add(ElementFactory.createTitleLabel(NlsMap.getNlsText("SERVER_INFORMATIONEN_AKTUALISIEREN")), BorderLayout.SOUTH);
        setBackground(ThemeManager.BACKGROUND_COLOR_WHITE);
    }

    /**
     * Runs the given task and closes the current {@link HoverPanel} one second
     * afterwards.
     */
    public void startCountdown(Runnable run) {
        // Runs on the Timer's own thread; hideHoverPanel moves the actual hiding to the event
        // dispatch thread.
        final TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                mTileView.hoverController().hideHoverPanel();
            }
        };
        // run executes synchronously on the calling thread. The one-second delay starts only after
        // it returns.
        run.run();
        // A new daemon Timer is created for each call, and the task fires once after 1000 ms.
        new Timer(true).schedule(timerTask, 1000);
    }

    @Override
    public void setFocusToElementInPanel() {}
}
