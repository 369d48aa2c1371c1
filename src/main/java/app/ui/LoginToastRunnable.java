/*
 * Shows a short toast on the Login held by host. Mode 0 reports an HTML reply from the server, and
 * any other mode reports that no active sessions were found. The default branch has no break, but
 * since it is the last case nothing follows.
 */
package app.ui;

import android.widget.Toast;

import com.dorridex.tv.Login;

/**
 * host.getTarget() must be a Login, or the cast throws ClassCastException.
 */
public final class LoginToastRunnable implements Runnable {
    public final  int mode;

    public final  MultiPurposeCallback host;

    public  LoginToastRunnable(MultiPurposeCallback host, int mode) {

        this.mode = mode;
        this.host = host;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                AppToast.make(Toast.LENGTH_SHORT, (Login) host.getTarget(),
                                "Respuesta de servidor no válida (HTML).")
                        .show();
                break;

            default:
                AppToast.make(Toast.LENGTH_SHORT, (Login) host.getTarget(),
                                "No se encontraron sesiones activas.")
                        .show();
        }
    }
}
