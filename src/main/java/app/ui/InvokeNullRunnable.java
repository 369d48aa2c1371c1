package app.ui;

import l7.l_2;

/** Invoca el callback con "null". */
public final class InvokeNullRunnable implements Runnable {
    public final int kind;
    public final l_2 callback;

    public InvokeNullRunnable(int kind, l_2 callback) {
        this.kind = kind;
        this.callback = callback;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
            case 1:
            default:
                callback.invoke("null");
        }
    }
}
