package stubs.lib;

import androidx.core.util.Pools;

import com.bumptech.glide.load.engine.executor.GlideExecutor;

/**
 * Stand-in for Glide's EngineJob (package-private in Glide 4.16): only the constructor that
 * app.ui.MultiPurposeCallback's job factory role calls.
 */
public final class EngineJob {
    public EngineJob(GlideExecutor diskCacheExecutor, GlideExecutor sourceExecutor,
               GlideExecutor sourceUnlimitedExecutor, GlideExecutor animationExecutor,
               EngineListener engineJobListener, EngineListener resourceListener, Pools.Pool<?> pool) {
    }
}
