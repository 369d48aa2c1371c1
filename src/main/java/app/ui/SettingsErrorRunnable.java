/*
 * Shows a short toast on the settings screen for a failed network call, appending the
 * IOException's message. Mode 0 reports a failed device removal, and any other mode reports a
 * failed fetch of active sessions.
 */
package app.ui;

import android.widget.Toast;

import com.dorridex.tv.SettingsActivity;

import java.io.IOException;

public final class SettingsErrorRunnable implements Runnable {
    public final  int mode;

    public final  SettingsActivity activity;
    public final   IOException error;

    public SettingsErrorRunnable(SettingsActivity activity, IOException error, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.error = error;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                // If getMessage() returns null, string concatenation shows the literal text "null"
                // after the prefix.
                Toast.makeText(activity, "Error al eliminar dispositivo: " + error.getMessage(), Toast.LENGTH_SHORT).show();
                break;
            default:
                Toast.makeText(activity, "Error obteniendo sesiones activas: " + error.getMessage(), Toast.LENGTH_SHORT).show();
                break;
        }
    }
}
