package app.ui;

import android.util.Log;

import com.dorridex.tv.MainActivity;

public final class UpdateResultRunnable implements Runnable {
    public final  int mode;

    public  UpdateResultRunnable(int mode) {
        this.mode = mode;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                int defaultValue = MainActivity.defaultValue;
                Log.d("Actualizacion", "App actualizada...");
                break;
            case 1:
                int defaultValue2 = MainActivity.defaultValue;
                Log.d("Actualizacion", "No se pudo verificar la actualización...");
                break;
            case 2:
                int defaultValue3 = MainActivity.defaultValue;
                Log.d("Actualizacion", "Error de conexión...");
                break;
        }
    }
}
