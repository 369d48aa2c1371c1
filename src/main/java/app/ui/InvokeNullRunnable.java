package app.ui;

import kotlin.jvm.functions.Function1;

/** Invoca el callback con "null". */
public final class InvokeNullRunnable implements Runnable {
    public final int kind;
    public final Function1 callback;

    public InvokeNullRunnable(int kind, Function1 callback) {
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
