package n6;

/**
 * Stand-in for the value type of app.dispatch.Dispatcher.withOffset. The served library class
 * behind the machine name n6.d_2 could not be identified; only the type is used.
 */
public interface d_2 {
}
