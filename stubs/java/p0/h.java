package p0;

/**
 * Stand-in for androidx.core's DifferentialMotionFlingTarget (NestedScrollView's fling target),
 * which the served androidx.core 1.9.0 does not have yet. Members as app.ui.MultiPurposeCallback
 * implements them: A (stopDifferentialMotionFling), y (getScaledScrollFactor),
 * p (startDifferentialMotionFling).
 */
public interface h {
    void A();

    float y();

    boolean p(float velocity);
}
