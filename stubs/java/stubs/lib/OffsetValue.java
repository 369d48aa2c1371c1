package stubs.lib;

/**
 * Stand-in for the offset wrapper that app.dispatch.Dispatcher.withOffset builds around a
 * TimedValue (its library class could not be identified): the offset and the wrapped value.
 */
public final class OffsetValue implements TimedValue {
    public final long offset;
    public final TimedValue wrapped;

    public OffsetValue(long offset, TimedValue wrapped) {
        this.offset = offset;
        this.wrapped = wrapped;
    }
}
