package app.ui;

import android.view.MotionEvent;
import android.view.View;

/** Barrera de toque para pantallas bloqueadas. */
public final class BlockTouchListener implements View.OnTouchListener {
    public final int kind;

    public BlockTouchListener(int kind) {
        this.kind = kind;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        switch (kind) {
            case 0:
            case 1:
            default:
                return true;
        }
    }
}
