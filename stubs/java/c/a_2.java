package c;

/**
 * Stand-in for Glide's DecodeJob.DiskCacheProvider (package-private in Glide 4.16), handed to
 * u2.j_2 by app.dispatch.Dispatcher; only the type is used.
 */
public interface a_2 {
}
