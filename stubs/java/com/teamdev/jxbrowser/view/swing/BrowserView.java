/*
 * Plain stand-in for the Swing view of the commercial browser engine, which can't be had.
 * Only the members the program calls. It shows the pages of its browser plainly in Swing's own
 * HTML view and loads clicked links in the same browser.
 */
package com.teamdev.jxbrowser.view.swing;

import com.teamdev.jxbrowser.browser.Browser;

import java.awt.BorderLayout;
import java.io.StringReader;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;

/**
 * Shows the pages of a browser.
 */
@SuppressWarnings("serial")
public final class BrowserView extends JPanel {

    private static final Logger LOG = Logger.getLogger(BrowserView.class.getSimpleName());

    private final JEditorPane mPane = new JEditorPane();

    private BrowserView(Browser browser) {
        super(new BorderLayout());
        mPane.setContentType("text/html");
        mPane.setEditable(false);
        mPane.addHyperlinkListener(e -> {
            if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
                browser.loadUrl(e.getURL() != null ? e.getURL().toString() : e.getDescription());
            }
        });
        add(new JScrollPane(mPane), BorderLayout.CENTER);
        browser.setPageHandler(this::showPage);
    }

    public static BrowserView newInstance(Browser browser) {
        return new BrowserView(browser);
    }

    private void showPage(URL url, String html) {
        HTMLEditorKit kit = (HTMLEditorKit) mPane.getEditorKit();
        HTMLDocument document = (HTMLDocument) kit.createDefaultDocument();
        // relative links resolve against the page's address
        document.setBase(url);
        document.putProperty("IgnoreCharsetDirective", Boolean.TRUE);
        try {
            kit.read(new StringReader(html), document, 0);
        } catch (Exception e) {
            LOG.log(Level.WARNING, "Can't show " + url, e);
        }
        mPane.setDocument(document);
        mPane.setCaretPosition(0);
    }
}
