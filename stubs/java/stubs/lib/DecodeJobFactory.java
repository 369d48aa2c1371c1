package stubs.lib;

/**
 * Stand-in for Glide's Engine.DecodeJobFactory (package-private in Glide 4.16): its fields as
 * app.dispatch.Dispatcher's decode job factory role reads them (the DiskCacheProvider and the
 * job pool).
 */
public final class DecodeJobFactory {
    public Object diskCacheProvider;
    public Object pool;
}
