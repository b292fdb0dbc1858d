package ch.abacus.abaclient.lib.settings;

/**
 * The settings of the client shared by its programs: automatic update, the update server and
 * whether self-signed certificates are refused.
 */
public class AbaClientSettings {

    private boolean mAutoUpdate = true;
    private boolean mNotAllowSelfSignCertJx = false;
    /** Where the update server publishes the newest version; see README. */
    private String mUpdateURL = "http://localhost:8090/update/latest.json";

    public boolean isAutoUpdate() {
        return mAutoUpdate;
    }

    public void setAutoUpdate(boolean autoUpdate) {
        mAutoUpdate = autoUpdate;
    }

    public boolean isNotAllowSelfSignCertJx() {
        return mNotAllowSelfSignCertJx;
    }

    public void setNotAllowSelfSignCertJx(boolean notAllowSelfSignCertJx) {
        mNotAllowSelfSignCertJx = notAllowSelfSignCertJx;
    }

    public String getUpdateURL() {
        return mUpdateURL;
    }
}
