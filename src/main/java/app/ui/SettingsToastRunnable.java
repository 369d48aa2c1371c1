/*
 * Shows a short toast on the settings screen for the result of a device or session request, chosen
 * by mode.
 */
package app.ui;

import android.widget.Toast;

import com.dorridex.tv.SettingsActivity;

public final class SettingsToastRunnable implements Runnable {
    public final  int mode;

    public final  SettingsActivity activity;

    public  SettingsToastRunnable(SettingsActivity settingsActivity, int mode) {
        this.mode = mode;
        this.activity = settingsActivity;
    }

    @Override
    public final void run() {
        // Mode 0 is a server error on removal, 1 is successful removal, and 2 is a server error
        // fetching sessions. Any other value reports that no sessions were found.
        switch (this.mode) {
            case 0:
                Toast.makeText(this.activity, "Error del servidor al eliminar dispositivo.", Toast.LENGTH_SHORT).show();
                break;
            case 1:
                Toast.makeText(this.activity, "Dispositivo eliminado con éxito.", Toast.LENGTH_SHORT).show();
                break;
            case 2:
                Toast.makeText(this.activity, "Error del servidor al obtener sesiones activas.", Toast.LENGTH_SHORT).show();
                break;
            default:
                Toast.makeText(this.activity, "No se encontraron sesiones activas.", Toast.LENGTH_SHORT).show();
                break;
        }
    }
}
