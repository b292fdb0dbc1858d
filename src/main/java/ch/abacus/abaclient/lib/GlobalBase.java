package ch.abacus.abaclient.lib;

import ch.abacus.abaclient.lib.settings.AbaClientSettings;
import ch.abacus.abaclient.lib.settings.SettingsHandler;

import java.net.Socket;
import java.net.URI;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.time.LocalDateTime;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509ExtendedTrustManager;

/**
 * Global state shared by the client programs: the settings handler, the client settings and the
 * hooks of the file cleaner.
 */
public abstract class GlobalBase {

    private static final Logger LOG = Logger.getLogger(GlobalBase.class.getSimpleName());

    protected final SettingsHandler mSettingsHandler = new SettingsHandler();

    @Nullable
    private AbaClientSettings mAbaClientSettings;

    /** Hosts whose self-signed certificate is accepted. */
    private final Set<String> mSelfSignedHosts = ConcurrentHashMap.newKeySet();

    private boolean mTrustManagerInstalled;

    /**
     * @return the client settings, loaded on first access
     */
    @Nonnull
    public AbaClientSettings getAbaClientSettings() {
        if (mAbaClientSettings == null) {
            mAbaClientSettings = mSettingsHandler.loadAbaClientSettings();
        }
        return mAbaClientSettings;
    }

    public void saveAbaClientSettings() {
        mSettingsHandler.saveAbaClientSettings(getAbaClientSettings());
    }

    /**
     * HTTPS connections to the host of the given URI accept a self-signed certificate, unless the
     * settings forbid it or a strict check is asked for.
     *
     * @param uri         the server
     * @param strictCheck true to check the certificate of this server strictly
     */
    public synchronized void setTrustManagerAccordingHandler(@Nonnull URI uri, boolean strictCheck) {
        if (strictCheck || getAbaClientSettings().isNotAllowSelfSignCertJx()) {
            mSelfSignedHosts.remove(uri.getHost());
            return;
        }
        mSelfSignedHosts.add(uri.getHost());
        if (mTrustManagerInstalled) {
            return;
        }
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            X509ExtendedTrustManager defaultManager = null;
            for (TrustManager trustManager : factory.getTrustManagers()) {
                if (trustManager instanceof X509ExtendedTrustManager) {
                    defaultManager = (X509ExtendedTrustManager) trustManager;
                }
            }
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, new TrustManager[]{new SelfSignedTrustManager(defaultManager)}, null);
            HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
            HostnameVerifier defaultVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
            HttpsURLConnection.setDefaultHostnameVerifier((host, session) ->
                    mSelfSignedHosts.contains(host) || defaultVerifier.verify(host, session));
            mTrustManagerInstalled = true;
        } catch (Exception e) {
            LOG.log(Level.SEVERE, "The trust manager can't be installed.", e);
        }
    }

    /**
     * @return when the files were cleaned last, null if never
     */
    @Nullable
    public abstract LocalDateTime getLastCleaning();

    /**
     * Cleans the files of this program.
     */
    public abstract void specificCleanUp();

    /**
     * Notes that the cleaning is done.
     */
    public abstract void cleaningDone();

    /**
     * Checks certificates as the default trust manager does, but accepts any certificate of the
     * hosts in {@link #mSelfSignedHosts}.
     */
    private class SelfSignedTrustManager extends X509ExtendedTrustManager {

        private final X509ExtendedTrustManager mDefault;

        SelfSignedTrustManager(X509ExtendedTrustManager defaultManager) {
            mDefault = defaultManager;
        }

        private boolean isSelfSignedHost(@Nullable String host) {
            return host != null && mSelfSignedHosts.contains(host);
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType, Socket socket) throws CertificateException {
            if (!isSelfSignedHost(socket.getInetAddress().getHostName())) {
                mDefault.checkServerTrusted(chain, authType, socket);
            }
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType, SSLEngine engine) throws CertificateException {
            if (!isSelfSignedHost(engine.getPeerHost())) {
                mDefault.checkServerTrusted(chain, authType, engine);
            }
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            mDefault.checkServerTrusted(chain, authType);
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType, Socket socket) throws CertificateException {
            mDefault.checkClientTrusted(chain, authType, socket);
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType, SSLEngine engine) throws CertificateException {
            mDefault.checkClientTrusted(chain, authType, engine);
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            mDefault.checkClientTrusted(chain, authType);
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return mDefault.getAcceptedIssuers();
        }
    }
}
