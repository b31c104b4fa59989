package sdk.ads.android.info;

/**
 * The DFP version the app reports; fetchConfig sends it once the app has set it.
 */
public class DfpInfo {

    private static DfpInfo instance;

    private boolean versionSet;
    private String version;

    public static DfpInfo getInstance() {
        if (instance == null) {
            instance = new DfpInfo();
        }
        return instance;
    }

    private DfpInfo() {
    }

    public boolean isVersionSet() {
        return versionSet;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
        this.versionSet = true;
    }
}
