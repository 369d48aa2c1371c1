package stubs.lib;

import androidx.core.util.Pools;

/**
 * Stand-in for Glide's DecodeJob (package-private in Glide 4.16): only the constructor that
 * app.dispatch.Dispatcher's decode job factory role calls.
 */
public final class DecodeJob {
    public DecodeJob(DiskCacheProvider diskCacheProvider, Pools.Pool<?> pool) {
    }
}
