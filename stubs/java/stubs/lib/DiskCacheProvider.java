package stubs.lib;

/**
 * Stand-in for Glide's DecodeJob.DiskCacheProvider (package-private in Glide 4.16), handed to
 * DecodeJob by app.dispatch.Dispatcher; only the type is used.
 */
public interface DiskCacheProvider {
}
