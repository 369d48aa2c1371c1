package n6;

/**
 * Stand-in for the kind of n6.d_2 that app.dispatch.Dispatcher.withOffset returns unchanged (the
 * library class behind n6.j_2 could not be identified); only the type is used.
 */
public interface j_2 extends d_2 {
}
