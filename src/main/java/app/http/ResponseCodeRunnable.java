package app.http;

import android.widget.Toast;

import app.ui.AppToast;
import app.ui.LoginCallback;

/**
 * Reports a non-2xx status code on the UI thread. Kind 2 is the login request of LoginCallback.
 */
public final class ResponseCodeRunnable implements Runnable {
    public final int code;

    public final int kind;

    public final Object callback;

    public ResponseCodeRunnable(int code, int kind, Object callback) {
        this.code = code;
        this.kind = kind;
        this.callback = callback;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 2:
                AppToast.make(Toast.LENGTH_LONG, ((LoginCallback) callback).login,
                                "Error del servidor (código " + code + ").")
                        .show();
                break;
        }
    }
}
