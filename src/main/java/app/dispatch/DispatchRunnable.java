package app.dispatch;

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
                AppToast.make(0, ((LoginCallback) callback).login,
                                "Dispositivo eliminado. Inicia sesión nuevamente.")
                        .show();
                break;
        }
    }
}
