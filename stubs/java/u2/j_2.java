package u2;

import androidx.core.util.Pools;

/**
 * Stand-in for Glide's DecodeJob (package-private in Glide 4.16): only the constructor that
 * app.dispatch.Dispatcher's decode job factory role calls.
 */
public final class j_2 {
    public j_2(c.a_2 diskCacheProvider, Pools.Pool<?> pool) {
    }
}
