package b4;

/**
 * Stand-in for Glide's Engine.DecodeJobFactory (package-private in Glide 4.16): its fields as
 * app.dispatch.Dispatcher's decode job factory role reads them (l the DiskCacheProvider,
 * m_3 the job pool).
 */
public final class a_2 {
    public Object l;
    public Object m_3;
}
