package app.ui;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.view.ViewPostRunnable;

import com.dorridex.tv.Login;
import com.dorridex.tv.R;
import com.dorridex.tv.Verificaciones;

public final class BlockedScreenRunnable implements Runnable {

    public final int kind;
    public final Verificaciones host;
    public final String message;

    public BlockedScreenRunnable(
            final Verificaciones host,
            final String message,
            final int kind
    ) {
        this.kind = kind;
        this.host = host;
        this.message = message;
    }

    @Override
    public final void run() {
        String mensaje = message;
        Verificaciones activity = host;
        switch (kind) {
            case 0:
                LayoutInflater inflater = LayoutInflater.from(activity);
                View overlay = inflater.inflate(
                        R.layout.bloqueo_layout,
                        null
                );

                TextView txtMensaje = overlay.findViewById(R.id.txtMensaje);
                txtMensaje.setText(mensaje);

                // Configurar para que capture todas las teclas
                overlay.setClickable(true);
                overlay.setFocusable(true);
                overlay.setFocusableInTouchMode(true);
                overlay.requestFocus();

                // Consumir todos los eventos táctiles
                overlay.setOnTouchListener(new BlockTouchListener(1));

                // Consumir todos los eventos de hover/puntero
                overlay.setOnGenericMotionListener(new BlockMotionListener(1));

                // Capturar teclas de D-pad (control remoto)
                overlay.setOnKeyListener(new BlockKeyListener(1));

                activity.getWindow().addContentView(
                        overlay,
                        new FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.MATCH_PARENT,
                                FrameLayout.LayoutParams.MATCH_PARENT
                        )
                );
                overlay.post(new ViewPostRunnable(overlay, 1));
                activity
                        .getWindow()
                        .getDecorView()
                        .getViewTreeObserver()
                        .addOnGlobalFocusChangeListener(new FocusChangeListener(overlay, 1));
                return;
            default:
                switch (mensaje) {
                    case "dispositivo_desactivado":
                        AppToast
                                .make(
                                        Toast.LENGTH_LONG,
                                        activity,
                                        "Se cerró la sesión de este dispositivo."
                                )
                                .show();
                        Intent loginIntent = new Intent(activity, Login.class);
                        loginIntent.setFlags(
                                Intent.FLAG_ACTIVITY_CLEAR_TASK
                                        | Intent.FLAG_ACTIVITY_NEW_TASK
                        );

                        Context applicationContext =
                                activity.getApplicationContext();

                        UserSessionCallback
                                .getInstance(applicationContext)
                                .logOut();

                        activity.startActivity(loginIntent);
                        activity.finish();
                        return;
                    case "dispositivo_activo":
                        return;
                    default:
                        AppToast
                                .make(
                                        Toast.LENGTH_SHORT,
                                        activity,
                                        "Respuesta desconocida del servidor"
                                )
                                .show();
                }
        }
    }
}
