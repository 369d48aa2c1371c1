package n6;

/**
 * Stand-in for the offset wrapper that app.dispatch.Dispatcher.withOffset builds around an n6.d_2
 * (the library class behind n6.b_2 could not be identified): the offset and the wrapped value.
 */
public final class b_2 implements d_2 {
    public final long offset;
    public final d_2 wrapped;

    public b_2(long offset, d_2 wrapped) {
        this.offset = offset;
        this.wrapped = wrapped;
    }
}
