package stubs.lib;

/**
 * Stand-in for Glide's EngineJobListener and EngineResource.ResourceListener (package-private in
 * Glide 4.16), which app.ui.MultiPurposeCallback hands to EngineJob; only the type is used.
 */
public interface EngineListener {
}
