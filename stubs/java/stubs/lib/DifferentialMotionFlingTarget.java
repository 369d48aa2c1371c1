package stubs.lib;

/**
 * Stand-in for androidx.core's DifferentialMotionFlingTarget (NestedScrollView's fling target),
 * which the served androidx.core 1.9.0 does not have yet. Members as app.ui.MultiPurposeCallback
 * implements them.
 */
public interface DifferentialMotionFlingTarget {
    void stopDifferentialMotionFling();

    float getScaledScrollFactor();

    boolean startDifferentialMotionFling(float velocity);
}
