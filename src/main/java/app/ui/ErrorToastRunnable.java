package app.ui;

import android.widget.Toast;

import com.dorridex.tv.TvFragment;

public final class ErrorToastRunnable implements Runnable {

    public final int kind;
    public final TvFragment fragment;

    public ErrorToastRunnable(TvFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                AppToast
                        .make(
                                Toast.LENGTH_SHORT,
                                fragment.requireActivity(),
                                "Error de red al cargar la lista."
                        )
                        .show();
                return;
            default:
                AppToast
                        .make(
                                Toast.LENGTH_SHORT,
                                fragment.requireActivity(),
                                "Error del servidor al obtener la lista."
                        )
                        .show();
                return;
        }
    }
}
