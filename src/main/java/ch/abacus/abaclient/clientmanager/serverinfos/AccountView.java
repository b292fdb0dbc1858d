/*
 * Opens an account settings page in its own browser window, keeping browser data in a folder
 * derived from the account URI. showAccount creates the browser on the calling thread and, unless
 * the settings forbid it, installs a certificate callback before anything is loaded. It then
 * builds the view and frame on the Swing event thread and loads the URI there. Closing the frame
 * closes the browser engine.
 */
package ch.abacus.abaclient.clientmanager.serverinfos;

import ch.abacus.abaclient.clientmanager.general.GlobalAbaClientManager;
import ch.abacus.abaclient.clientmanager.general.ManagerFileManager;
import ch.abacus.abaclient.lib.nls.NlsMap;
import ch.abacus.abaclient.lib.view.AbstractBrowserView;

import com.teamdev.jxbrowser.browser.Browser;
import com.teamdev.jxbrowser.browser.callback.CertificateErrorCallback;
import com.teamdev.jxbrowser.net.NetError;
import com.teamdev.jxbrowser.view.swing.BrowserView;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URI;
import java.util.logging.Level;

import javax.annotation.Nonnull;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * Zeigt die Account Einstellungen im Browser
 */
public class AccountView extends AbstractBrowserView
{
    public AccountView(@Nonnull GlobalAbaClientManager globalAbaClientManager)
    {
        super(globalAbaClientManager);
    }

    public void showAccount(@Nonnull URI accountURI)
    {
        final String dataDir = ManagerFileManager.browserDataFolder(accountURI).getAbsolutePath();
        try
        {
            Browser browser = initBrowser(dataDir);

            // Selbst signierte Zertifikate erlauben, sofern nicht in den Einstellungen verboten
            if (!mGlobalBase.getAbaClientSettings().isNotAllowSelfSignCertJx())
            {
                CertificateErrorCallback allowCallback = (params, tell) ->
                {
                    if (params.error() == NetError.CERT_AUTHORITY_INVALID)
                    {
                        // Selbst signiertes Zertifikat zum Laden erlauben
                        tell.allow();
                    }
                    else
                    {
                        // Alle anderen Zertifikatsfehler ablehnen
                        tell.deny();
                    }
                };
                // The callback is registered before the page is requested, so it also covers the
                // first load of the account URI.
                browser.set(CertificateErrorCallback.class, allowCallback);
            }

            // The view and frame are Swing components, so they are built on the event dispatch
            // thread rather than the thread that created the browser.
            SwingUtilities.invokeLater(() ->
            {
                BrowserView browserView = BrowserView.newInstance(browser);

                JFrame accountFrame = createAndShowBrowserFrame(browserView, NlsMap.getNlsText("ACCOUNT_EINSTELLUNGEN") + " " + accountURI.getHost(), 1200, 800, false);
                // DISPOSE_ON_CLOSE disposes the frame, which is what fires windowClosed; a frame
                // that is only hidden would never reach the listener below.
                accountFrame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

                accountFrame.addWindowListener(new WindowAdapter()
                {
                    @Override
                    public void windowClosed(WindowEvent e)
                    {
                        browser.engine().close();
                    }
                });
                showUrl(browser, accountURI.toString(), browserView);
            });
        }
        catch (Exception e)
        {
            // Only exceptions thrown before the Swing task runs, from initBrowser or the callback
            // setup, reach this handler. Failures inside the invokeLater task are not caught here.
            final String errorText = errorTextUnableToCreateBrowser();
            LOG.log(Level.SEVERE, errorText, e);

        }

    }
}
