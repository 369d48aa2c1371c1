package m;

/**
 * Stand-in for Glide's Engine.EngineJobFactory (package-private in Glide 4.16): its fields as
 * app.ui.MultiPurposeCallback's job factory role reads them (a..d the four GlideExecutors,
 * e the EngineJobListener, f the ResourceListener, g the job pool).
 */
public final class h3 {
    public Object a;
    public Object b;
    public Object c;
    public Object d;
    public Object e;
    public Object f;
    public Object g;
}
