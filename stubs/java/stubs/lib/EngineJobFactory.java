package stubs.lib;

/**
 * Stand-in for Glide's Engine.EngineJobFactory (package-private in Glide 4.16): its fields as
 * app.ui.MultiPurposeCallback's job factory role reads them (the four GlideExecutors, the
 * EngineJobListener, the ResourceListener and the job pool).
 */
public final class EngineJobFactory {
    public Object sourceExecutor;
    public Object diskCacheExecutor;
    public Object sourceUnlimitedExecutor;
    public Object animationExecutor;
    public Object engineJobListener;
    public Object resourceListener;
    public Object pool;
}
