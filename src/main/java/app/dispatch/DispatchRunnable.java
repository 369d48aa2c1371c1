package app.dispatch;

import android.widget.Toast;

import app.ui.AppToast;
import app.ui.LoginCallback;

/**
 * UI-thread outcomes posted by the network callbacks. Kind 17: Login's device removal succeeded,
 * so the next login attempt can take the freed slot.
 */
public final class DispatchRunnable implements Runnable {
    public final int kind;

    public final Object callback;

    public DispatchRunnable(int kind, Object callback) {
        this.kind = kind;
        this.callback = callback;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 17:
                AppToast.make(Toast.LENGTH_SHORT, ((LoginCallback) callback).login,
                                "Dispositivo eliminado. Inicia sesión nuevamente.")
                        .show();
                break;
        }
    }
}
