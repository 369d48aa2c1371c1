/*
 * Shows a short error toast for a failed list load in a series fragment. Mode 0 reports a network
 * error, and any other mode reports a server error.
 */
package app.ui;

import android.widget.Toast;

import com.dorridex.tv.SerieFragment;

public final class SerieErrorRunnable implements Runnable {
    public final  int mode;

    public final SerieFragment fragment;

    public SerieErrorRunnable(SerieFragment serieFragment, int mode) {
        this.mode = mode;
        this.fragment = serieFragment;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                // The fragment's requireActivity() result is passed as the context for the message.
                AppToast.make(Toast.LENGTH_SHORT, this.fragment.requireActivity(), "Error de red al cargar la lista.").show();
                break;
            default:
                AppToast.make(Toast.LENGTH_SHORT, this.fragment.requireActivity(), "Error del servidor al obtener la lista.").show();
                break;
        }
    }
}
