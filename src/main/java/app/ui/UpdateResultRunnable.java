/*
 * Logs the outcome of an update check under one tag, with a message chosen by mode.
 */
package app.ui;

import android.util.Log;

public final class UpdateResultRunnable implements Runnable {
    public final  int mode;

    public  UpdateResultRunnable(int mode) {
        this.mode = mode;
    }

    @Override
    public final void run() {
        // Modes 0, 1, and 2 each log one message. Any other value logs nothing, because the switch
        // has no default branch.
        switch (mode) {
            case 0:
                Log.d("Actualizacion", "App actualizada...");
                break;
            case 1:
                Log.d("Actualizacion", "No se pudo verificar la actualización...");
                break;
            case 2:
                Log.d("Actualizacion", "Error de conexión...");
                break;
        }
    }
}
