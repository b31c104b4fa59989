package sdk.ads.android.constants;

/**
 * Values AdConfig uses until, or where, the remote config does not give its own.
 */
public class Defaults {

    public static final Integer timeOnContentActionType = 0;
    public static final Integer userEngagementActionType = 0;
    public static final Integer userEngagementTimeDelayMs = 0;
    public static final Integer adRequestConnectTimeout = 10000;
    public static final Integer adRequestReadTimeout = 10000;
    public static final Integer adCacheLimit = 3;

    private Defaults() {
    }
}
