package app.ui;

import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Keeps focus on a blocking overlay: whenever another view gains focus, it is pulled back to the
 * overlay, so the D-pad cannot reach the screen beneath (kind 1, BlockedScreenRunnable). While it
 * pulls, it does not answer the focus changes that pull causes: the update overlay keeps its button
 * focused the same way, and the two would otherwise pull the focus back and forth without end.
 */
public final class FocusChangeListener implements ViewTreeObserver.OnGlobalFocusChangeListener {

    public final View view;
    public final int kind;
    private boolean pulling;

    public FocusChangeListener(View view, int kind) {
        this.view = view;
        this.kind = kind;
    }

    @Override
    public void onGlobalFocusChanged(View oldFocus, View newFocus) {
        if (newFocus != null && newFocus != view && !pulling) {
            pulling = true;
            view.requestFocus();
            pulling = false;
        }
    }
}
