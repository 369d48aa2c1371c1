package app.ui;

import android.widget.Toast;

import com.dorridex.tv.SettingsActivity;

import java.io.IOException;

/**
 * Shows an I/O failure for device removal (mode 0) or for active sessions (any other mode).
 */
public final class SettingsErrorRunnable implements Runnable {
    public final  int mode;

    public final  SettingsActivity activity;
    public final   IOException error;

    public SettingsErrorRunnable(SettingsActivity settingsActivity, IOException iOException, int mode) {
        this.mode = mode;
        this.activity = settingsActivity;
        this.error = iOException;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                // If getMessage() is null, string concatenation adds the text "null".
                String name = "Error al eliminar dispositivo: " + error.getMessage();
                Toast.makeText(activity, name, 0).show();
                break;
            default:
                String str2 = "Error obteniendo sesiones activas: " + error.getMessage();
                Toast.makeText(activity, str2, 0).show();
                break;
        }
    }
}
