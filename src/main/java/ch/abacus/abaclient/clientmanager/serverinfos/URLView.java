package ch.abacus.abaclient.clientmanager.serverinfos;

import ch.abacus.abaclient.clientmanager.AbaClientStarter;
import ch.abacus.abaclient.clientmanager.general.GlobalAbaClientManager;
import ch.abacus.abaclient.clientmanager.general.ManagerFileManager;
import ch.abacus.abaclient.lib.DialogCenter;
import ch.abacus.abaclient.lib.view.AbstractBrowserView;
import ch.abacus.abaclient.lib.view.BrowserAbaLinkDownload;
import ch.abacus.abaclient.lib.view.IAbaLinkDownloadHandler;

import com.teamdev.jxbrowser.browser.Browser;
import com.teamdev.jxbrowser.view.swing.BrowserView;

import java.io.File;
import java.net.URI;
import java.util.logging.Level;

import javax.annotation.Nonnull;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * Zeigt eine URL im Browser Frame an
 */
public class URLView extends AbstractBrowserView implements IAbaLinkDownloadHandler
{
    /** Der erzeugte Browser, der zum Schliessen des Fensters verwendet wird */
    private Browser mBrowser;

    /** Das erzeugte Frame, das zum Schliessen des Fensters verwendet wird */
    private JFrame mBrowserFrame;

    public URLView(@Nonnull GlobalAbaClientManager globalAbaClientManager)
    {
        super(globalAbaClientManager);
    }

    public void showUrl(@Nonnull URI urlURI)
    {
        final String dataDir = ManagerFileManager.browserDataFolder(urlURI).getAbsolutePath();
        try
        {
            // Browser und Browser Frame erzeugen und den Listener fuer die ABALink Downloads einfuegen
            mBrowser = initBrowser(dataDir);
            BrowserAbaLinkDownload.addDownloadListener(mBrowser, this);

            final BrowserView browserView = BrowserView.newInstance(mBrowser);
            mBrowserFrame = createAndShowBrowserFrame(browserView, "URL " + urlURI.getHost(), 1200, 800, false);

            // Die angegebene URL laden und anzeigen
            showUrl(mBrowser, urlURI.toString(), browserView);
        }
        catch (Exception e)
        {
            final String errorText = errorTextUnableToCreateBrowser();
            LOG.log(Level.SEVERE, errorText, e);

            // Zusaetzlich einen Dialog mit der Exception anzeigen
            DialogCenter.showExceptionDialog(e, errorText);
        }
    }

    /**
     * Schliesst das Browser Frame
     */
    private void disposeBrowserView()
    {
        mBrowser.engine().close();
        mBrowserFrame.dispose();
    }

    @Override
    public void handleFile(File tmpFile)
    {
        // Browser Frame schliessen
        SwingUtilities.invokeLater(this::disposeBrowserView);

        // Heruntergeladene ABALink Datei starten
        AbaClientStarter.startAbaLink(tmpFile);
    }
}
