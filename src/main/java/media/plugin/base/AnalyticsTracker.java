package media.plugin.base;

/**
 * Abstract class used to instantiate an analytics tracker for SDK plugins.
 */
public abstract class AnalyticsTracker {
}
