/*
 * Shows a toast on the login screen for a failed login reply, using the callback's Login as the
 * context. Mode 0 reports an HTML reply with a long toast. Other modes report a reply without the
 * expected "response" object with a short toast.
 */
package app.ui;

import android.widget.Toast;

public final class LoginErrorRunnable implements Runnable {
    public final  int mode;

    public final  LoginCallback callback;

    public LoginErrorRunnable(LoginCallback callback, int mode) {
        this.mode = mode;
        this.callback = callback;
    }

    @Override
    public final void run() {
        // LoginCallback posts this on the UI thread, so the toast is shown from the main thread.
        switch (mode) {
            case 0:
                AppToast.make(Toast.LENGTH_LONG, callback.login,
                                "El servidor envió una respuesta no válida (HTML). Revisa los logs del servidor.")
                        .show();
                break;

            default:
                AppToast.make(Toast.LENGTH_SHORT, callback.login,
                                "Respuesta del servidor incompleta.")
                        .show();
                break;
        }
    }
}
