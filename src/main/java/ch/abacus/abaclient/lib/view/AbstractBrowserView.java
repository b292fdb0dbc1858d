package ch.abacus.abaclient.lib.view;

import ch.abacus.abaclient.lib.GlobalBase;
import ch.abacus.abaclient.lib.ViewHelper;
import ch.abacus.abaclient.lib.nls.NlsMap;

import com.teamdev.jxbrowser.browser.Browser;
import com.teamdev.jxbrowser.engine.Engine;
import com.teamdev.jxbrowser.view.swing.BrowserView;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.io.File;
import java.nio.file.Paths;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.Nonnull;
import javax.swing.JFrame;

/**
 * Basis der Views, die eine Seite in einem eigenen Browser Frame anzeigen.
 */
public abstract class AbstractBrowserView {

    protected static final Logger LOG = Logger.getLogger(AbstractBrowserView.class.getSimpleName());

    protected final GlobalBase mGlobalBase;

    protected AbstractBrowserView(@Nonnull GlobalBase globalBase) {
        mGlobalBase = globalBase;
    }

    /**
     * Erzeugt den Ordner der Browser Daten und einen Browser, der ihn verwendet.
     *
     * @param dataDir der Ordner der Browser Daten
     */
    @Nonnull
    protected Browser initBrowser(@Nonnull String dataDir) {
        File folder = new File(dataDir);
        if (!folder.exists()) {
            //noinspection ResultOfMethodCallIgnored
            folder.mkdirs();
        }
        return Engine.newInstance(Paths.get(dataDir)).newBrowser();
    }

    /**
     * Erzeugt ein Frame mit der Browser View, zentriert es und zeigt es an.
     *
     * @param maximized true, um das Frame bildschirmfuellend anzuzeigen
     */
    @Nonnull
    protected JFrame createAndShowBrowserFrame(@Nonnull BrowserView view, @Nonnull String title, int width, int height, boolean maximized) {
        JFrame frame = new JFrame(title);
        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        frame.getContentPane().add(view, BorderLayout.CENTER);
        ViewHelper.setIconToFrame(frame);
        ViewTools.moveFrameToMiddle(frame, new Dimension(width, height));
        if (maximized) {
            frame.setExtendedState(JFrame.MAXIMIZED_BOTH);
        }
        frame.setVisible(true);
        return frame;
    }

    /**
     * Laedt die URL im Browser; die View zeigt die Seite an.
     */
    protected void showUrl(@Nonnull Browser browser, @Nonnull String url, @Nonnull BrowserView view) {
        LOG.log(Level.INFO, "Load " + url);
        browser.loadUrl(url);
        view.requestFocusInWindow();
    }

    @Nonnull
    protected String errorTextUnableToCreateBrowser() {
        return NlsMap.getNlsText("DER_BROWSER_KONNTE_NICHT_ERSTELLT_WERDEN");
    }
}
