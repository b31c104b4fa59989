/*
 * A lazily created singleton that keeps the application context given to init and uses it to
 * report the app's package name and version name and the consent strings that consent tools store
 * in the default SharedPreferences. Every method that reads the context throws
 * NullPointerException until init has been called. The four privacy flags are plain fields with no
 * link to the stored consent strings: applyPrivacySettings sets them together, the getters read
 * them back, and each is false until the first call.
 */
package sdk.ads.android.info;

import android.content.Context;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.webkit.CookieManager;

/**
 * What the SDK reports about itself and the app. The app calls init(Context) first.
 */
public class SdkInfo {

    private static final String SDK_VERSION = "0.1.0";
    /** IAB keys under which consent tools store their strings in the default SharedPreferences. */
    private static final String GDPR_CONSENT_KEY = "IABTCF_TCString";
    private static final String US_PRIVACY_KEY = "IABUSPrivacy_String";

    private static SdkInfo instance;

    private Context context;

    private boolean shouldApplyCCPA;
    private boolean hasCCPAConsent;
    private boolean shouldApplyGDPR;
    private boolean hasGDPRConsent;

    public static SdkInfo getInstance() {
        if (instance == null) {
            instance = new SdkInfo();
        }
        return instance;
    }

    private SdkInfo() {
    }

    public void init(Context context) {
        // Keeps the application context rather than the one passed in, so the singleton does not
        // hold an activity alive.
        this.context = context.getApplicationContext();
    }

    public String getSdkVersion() {
        return SDK_VERSION;
    }

    public String getAppVersion() throws PackageManager.NameNotFoundException {
        // Throws NameNotFoundException when the package manager cannot find the app's own package.
        // The result can be null when no version name is set.
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
    }

    public String getBundleId() {
        return context.getPackageName();
    }

    public String getGdprConsent() {
        // Returns null when no consent tool has stored a string under this key.
        return PreferenceManager.getDefaultSharedPreferences(context).getString(GDPR_CONSENT_KEY, null);
    }

    public String getUsPrivacy() {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(US_PRIVACY_KEY, null);
    }

    public CookieManager getCookieStore() {
        // Returns the process-wide WebView cookie manager, not an object owned by this class.
        return CookieManager.getInstance();
    }

    /**
     * Replaces all four flags on every call; a flag not passed again is not kept from an earlier
     * call.
     */
    public void applyPrivacySettings(boolean shouldApplyCCPA, boolean hasCCPAConsent, boolean shouldApplyGDPR, boolean hasGDPRConsent) {
        this.shouldApplyCCPA = shouldApplyCCPA;
        this.hasCCPAConsent = hasCCPAConsent;
        this.shouldApplyGDPR = shouldApplyGDPR;
        this.hasGDPRConsent = hasGDPRConsent;
    }

    public boolean getShouldApplyCCPA() {
        return shouldApplyCCPA;
    }

    public boolean getHasCCPAConsent() {
        return hasCCPAConsent;
    }

    public boolean getShouldApplyGDPR() {
        return shouldApplyGDPR;
    }

    public boolean getHasGDPRConsent() {
        return hasGDPRConsent;
    }
}
