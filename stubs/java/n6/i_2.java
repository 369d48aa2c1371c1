package n6;

/**
 * Stand-in for the holder whose j() gives the offset app.dispatch.Dispatcher.withOffset negates
 * (the library class behind n6.i_2 could not be identified).
 */
public interface i_2 {
    long j();
}
