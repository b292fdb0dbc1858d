/*
 * Plain stand-in for the browser of the commercial browser engine, which can't be had.
 * Only the members the program calls. It loads an address over HTTP(S) with HttpURLConnection:
 * a text/html response is handed to the page handler (the BrowserView shows it), any other
 * response (e.g. an .abalink file) to the DownloadCallback.
 */
package com.teamdev.jxbrowser.browser;

import com.teamdev.jxbrowser.browser.callback.CertificateErrorCallback;
import com.teamdev.jxbrowser.browser.callback.DownloadCallback;
import com.teamdev.jxbrowser.engine.Engine;
import com.teamdev.jxbrowser.net.NetError;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.cert.CertPathBuilderException;
import java.security.cert.CertPathValidatorException;
import java.security.cert.X509Certificate;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;
import javax.swing.SwingUtilities;

/**
 * A browser of an {@link Engine}: loads addresses off the event thread.
 */
public final class Browser {

    private static final Logger LOG = Logger.getLogger(Browser.class.getSimpleName());

    private final Engine mEngine;

    private final Map<Class<?>, Object> mCallbacks = new ConcurrentHashMap<>();

    /** Gets the address and HTML of each loaded page, on the event thread. */
    private volatile BiConsumer<URL, String> mPageHandler;

    public Browser(Engine engine) {
        mEngine = engine;
    }

    public Engine engine() {
        return mEngine;
    }

    /**
     * Sets the callback of the given type ({@link CertificateErrorCallback}, {@link DownloadCallback}).
     */
    public <T> void set(Class<T> callbackType, T callback) {
        mCallbacks.put(callbackType, callback);
    }

    /**
     * Sets who shows the loaded pages (the BrowserView of this browser).
     */
    public void setPageHandler(BiConsumer<URL, String> pageHandler) {
        mPageHandler = pageHandler;
    }

    /**
     * Loads the address in the background; nothing happens once the engine is closed.
     */
    public void loadUrl(String url) {
        Thread thread = new Thread(() -> load(url), "Browser " + url);
        thread.setDaemon(true);
        thread.start();
    }

    private void load(String url) {
        if (mEngine.isClosed()) {
            return;
        }
        try {
            HttpURLConnection connection = connect(new URL(url), false);
            String contentType = connection.getContentType();
            URL loadedUrl = connection.getURL();
            byte[] content;
            try (InputStream in = connection.getInputStream()) {
                content = in.readAllBytes();
            }
            if (mEngine.isClosed()) {
                return;
            }
            String path = loadedUrl.getPath();
            if (contentType != null && contentType.toLowerCase().startsWith("text/html") && !path.endsWith(".abalink")) {
                showPage(loadedUrl, new String(content, charset(contentType)));
            } else {
                DownloadCallback callback = (DownloadCallback) mCallbacks.get(DownloadCallback.class);
                if (callback != null) {
                    callback.on(path.substring(path.lastIndexOf('/') + 1), content);
                } else {
                    LOG.log(Level.INFO, "No download callback for " + loadedUrl);
                }
            }
        } catch (IOException e) {
            LOG.log(Level.WARNING, "Can't load " + url, e);
            try {
                showPage(new URL(url), "<html><body>" + url + ": " + e + "</body></html>");
            } catch (IOException ignored) {
                // no valid address, nothing to show
            }
        }
    }

    /**
     * Connects; a certificate error is put to the CertificateErrorCallback, which may allow the page.
     */
    private HttpURLConnection connect(URL url, boolean trustAllAuthorities) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        if (trustAllAuthorities && connection instanceof HttpsURLConnection) {
            ((HttpsURLConnection) connection).setSSLSocketFactory(trustAllAuthoritiesContext().getSocketFactory());
        }
        try {
            connection.connect();
            return connection;
        } catch (SSLHandshakeException e) {
            CertificateErrorCallback callback = (CertificateErrorCallback) mCallbacks.get(CertificateErrorCallback.class);
            if (trustAllAuthorities || callback == null) {
                throw e;
            }
            NetError error = isAuthorityError(e) ? NetError.CERT_AUTHORITY_INVALID : NetError.CERT_INVALID;
            CertificateErrorCallback.Action tell = new CertificateErrorCallback.Action();
            callback.on(new CertificateErrorCallback.Params(error), tell);
            if (tell.isAllowed() && error == NetError.CERT_AUTHORITY_INVALID) {
                return connect(url, true);
            }
            throw e;
        }
    }

    private static boolean isAuthorityError(Throwable e) {
        for (Throwable cause = e; cause != null; cause = cause.getCause()) {
            if (cause instanceof CertPathBuilderException || cause instanceof CertPathValidatorException) {
                return true;
            }
        }
        return false;
    }

    /**
     * Trusts every certificate authority; the JDK still checks the host name of the certificate.
     */
    private static SSLContext trustAllAuthoritiesContext() throws IOException {
        try {
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, new TrustManager[]{new X509TrustManager() {
                @Override
                public void checkClientTrusted(X509Certificate[] chain, String authType) {
                }

                @Override
                public void checkServerTrusted(X509Certificate[] chain, String authType) {
                }

                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    return new X509Certificate[0];
                }
            }}, null);
            return context;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    private static Charset charset(String contentType) {
        int index = contentType.toLowerCase().indexOf("charset=");
        if (index >= 0) {
            try {
                return Charset.forName(contentType.substring(index + 8).replace("\"", "").trim());
            } catch (Exception e) {
                LOG.log(Level.FINE, "Unknown charset in " + contentType, e);
            }
        }
        return StandardCharsets.UTF_8;
    }

    private void showPage(URL url, String html) {
        BiConsumer<URL, String> pageHandler = mPageHandler;
        if (pageHandler != null) {
            SwingUtilities.invokeLater(() -> pageHandler.accept(url, html));
        }
    }
}
