package stubs.lib;

/**
 * Stand-in for the holder whose offset() app.dispatch.Dispatcher.withOffset negates (its library
 * class could not be identified).
 */
public interface OffsetSource {
    long offset();
}
