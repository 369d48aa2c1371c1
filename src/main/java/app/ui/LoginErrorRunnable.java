package app.ui;

/**
 * Shows a login response error. Mode 0 reports an HTML reply and any other mode an incomplete one.
 */
public final class LoginErrorRunnable implements Runnable {
    public final  int mode;

    public final  LoginCallback login;

    public LoginErrorRunnable(LoginCallback login, int mode) {
        this.mode = mode;
        this.login = login;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                AppToast.make(1, login.login,
                                "El servidor envió una respuesta no válida (HTML). Revisa los logs del servidor.")
                        .show();
                break;

            default:
                AppToast.make(0, login.login,
                                "Respuesta del servidor incompleta.")
                        .show();
                break;
        }
    }
}
