package app.view;

import android.view.View;

/** Posted on a view once it is laid out; kind 1 (the blocking overlay) gives it the focus. */
public final class ViewPostRunnable implements Runnable {
    public final View view;
    public final int kind;

    public ViewPostRunnable(View view, int kind) {
        this.view = view;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 1:
            default:
                view.requestFocus();
        }
    }
}
