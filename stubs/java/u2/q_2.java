package u2;

import androidx.core.util.Pools;

import com.bumptech.glide.load.engine.executor.GlideExecutor;

/**
 * Stand-in for Glide's EngineJob (package-private in Glide 4.16): only the constructor that
 * app.ui.MultiPurposeCallback's job factory role calls.
 */
public final class q_2 {
    public q_2(GlideExecutor diskCacheExecutor, GlideExecutor sourceExecutor,
               GlideExecutor sourceUnlimitedExecutor, GlideExecutor animationExecutor,
               m_2 engineJobListener, m_2 resourceListener, Pools.Pool<?> pool) {
    }
}
