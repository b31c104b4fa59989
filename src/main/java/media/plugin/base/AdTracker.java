package media.plugin.base;

/**
 * Abstract class used to instantiate an advertisement tracker for SDK plugins.
 */
public abstract class AdTracker {
}
