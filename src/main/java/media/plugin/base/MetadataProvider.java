package media.plugin.base;

/**
 * Abstract class used to instantiate a metadata provider for SDK plugins.
 */
public abstract class MetadataProvider {
}
