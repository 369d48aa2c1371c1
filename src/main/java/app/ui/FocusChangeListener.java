package app.ui;

import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Keeps focus on a blocking overlay: whenever another view gains focus, it is pulled back to the
 * overlay, so the D-pad cannot reach the screen beneath (kind 1, BlockedScreenRunnable).
 */
public final class FocusChangeListener implements ViewTreeObserver.OnGlobalFocusChangeListener {

    public final View view;
    public final int kind;

    public FocusChangeListener(View view, int kind) {
        this.view = view;
        this.kind = kind;
    }

    @Override
    public void onGlobalFocusChanged(View oldFocus, View newFocus) {
        if (newFocus != null && newFocus != view) {
            view.requestFocus();
        }
    }
}
