package stubs.lib;

/**
 * Stand-in for the value type of app.dispatch.Dispatcher.withOffset. Its library class could not be
 * identified; only the type is used.
 */
public interface TimedValue {
}
