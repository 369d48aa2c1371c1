package stubs.lib;

/**
 * Stand-in for Glide's DiskCacheWriteLocker.WriteLock (package-private in Glide 4.16): the pooled
 * object of the write-lock pool that app.dispatch.Dispatcher (kind 19) keeps. Only its construction
 * is used there.
 */
public final class WriteLock {
}
