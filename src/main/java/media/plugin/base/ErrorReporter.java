package media.plugin.base;

/**
 * Abstract class used to instantiate an error reporter for SDK plugins.
 */
public abstract class ErrorReporter {
}
