package com.google.android.material.behavior;

/**
 * Not a material class. Gives app.ui.MultiPurposeCallback's swipe-dismiss accessibility role the
 * package-private swipeDirection of material 1.4.0's SwipeDismissBehavior, which has no public getter.
 */
public final class SwipeDismissAccess {
    private SwipeDismissAccess() {
    }

    public static int getSwipeDirection(SwipeDismissBehavior<?> behavior) {
        return behavior.swipeDirection;
    }
}
