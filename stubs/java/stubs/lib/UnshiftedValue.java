package stubs.lib;

/**
 * Stand-in for the kind of TimedValue that app.dispatch.Dispatcher.withOffset returns unchanged
 * (its library class could not be identified); only the type is used.
 */
public interface UnshiftedValue extends TimedValue {
}
