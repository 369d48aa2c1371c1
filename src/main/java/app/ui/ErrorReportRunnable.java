package app.ui;

import android.widget.Toast;

import com.dorridex.tv.SettingsActivity;

import kotlin.jvm.functions.Function2;
import okhttp3.Response;

/**
 * UI-thread error reports. 10: login request failed; 11: login answer unreadable; 15: device
 * removal failed; 16: device removal answered non-2xx (all from LoginCallback); 17: the xauth
 * redirects failed, so the cookie callback plays the original URL without a cookie; 19: Settings'
 * active-sessions answer could not be read.
 */
public final class ErrorReportRunnable implements Runnable {
    public final int kind;

    public final Object first;

    public final Object second;

    public ErrorReportRunnable(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    @SuppressWarnings("unchecked")
    public final void run() {
        switch (kind) {
            case 10:
                AppToast.make(Toast.LENGTH_LONG, ((LoginCallback) first).login,
                        "Error de conexión: " + ((Exception) second).getMessage()).show();
                break;
            case 11:
                AppToast.make(Toast.LENGTH_LONG, ((LoginCallback) first).login,
                        "Error al procesar la respuesta: " + ((Exception) second).getMessage()).show();
                break;
            case 15:
                AppToast.make(Toast.LENGTH_LONG, ((LoginCallback) first).login,
                        "Error al eliminar dispositivo: " + ((Exception) second).getMessage()).show();
                break;
            case 16:
                AppToast.make(Toast.LENGTH_LONG, ((LoginCallback) first).login,
                        "Error del servidor al eliminar dispositivo (código " + ((Response) second).code() + ").").show();
                break;
            case 17:
                ((Function2<String, String, ?>) first).invoke("", (String) second);
                break;
            case 19:
                AppToast.make(Toast.LENGTH_SHORT, (SettingsActivity) first,
                        "Error obteniendo sesiones activas: " + ((Exception) second).getMessage()).show();
                break;
        }
    }
}
