package app.ui;

import android.view.MotionEvent;
import android.view.View;

/** Barrera de movimiento para pantallas bloqueadas. */
public final class BlockMotionListener implements View.OnGenericMotionListener {
    public final int kind;

    public BlockMotionListener(int kind) {
        this.kind = kind;
    }

    @Override
    public final boolean onGenericMotion(View view, MotionEvent event) {
        switch (kind) {
            case 0:
            case 1:
            default:
                return true;
        }
    }
}
