package app.ui;

import android.view.KeyEvent;
import android.view.View;

/** Barrera de teclas para pantallas bloqueadas. */
public final class BlockKeyListener implements View.OnKeyListener {
    public final int kind;

    public BlockKeyListener(int kind) {
        this.kind = kind;
    }

    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent event) {
        switch (kind) {
            case 0:
            case 1:
            default:
                return true;
        }
    }
}
