package app.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.widget.TextView;
import android.widget.Toast;

import app.core.ApiClient;
import app.core.ApiUrls;
import app.net.ResponseCallback;

import com.dorridex.tv.Login;
import com.dorridex.tv.R;
import com.dorridex.tv.Verificaciones;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public final class VerificationResultRunnable implements Runnable {

    public final Verificaciones host;
    public final String status;
    public final String daysRemaining;
    public final String plan;
    public final String expiration;

    public VerificationResultRunnable(
            Verificaciones host,
            String status,
            String daysRemaining,
            String plan,
            String expiration
    ) {
        this.host = host;
        this.status = status;
        this.daysRemaining = daysRemaining;
        this.plan = plan;
        this.expiration = expiration;
    }

    @Override
    public final void run() {
        String estado = status;
        Verificaciones activity = host;
        String dias_restantes = daysRemaining, plan = this.plan, expiracion = expiration;
        if (estado.equalsIgnoreCase("expirado")) {
            // Cuenta expirada: desloguear y forzar cierre de sesión

            AppToast
                    .make(
                            Toast.LENGTH_LONG,
                            activity,
                            "!Tu cuenta ha expirado. Por favor, contactese con su proveedor¡"
                    )
                    .show();

            // Eliminar sesión del servidor
            Context applicationContext = activity.getApplicationContext();

            UserSessionCallback session = UserSessionCallback.getInstance(applicationContext);

            String correo = session.getUser();

            String uuid = Settings.Secure.getString(
                    activity.getContentResolver(),
                    Settings.Secure.ANDROID_ID
            );

            String urlRemove = ApiUrls.removeDeviceUrl;

            OkHttpClient client =
                    ApiClient.createClient();

            FormBody remBody = new FormBody.Builder()
                    .add("usuario", correo)
                    .add("id_dispositivo", uuid)
                    .build();
            Request remRequest = new Request
                    .Builder()
                    .url(urlRemove)
                    .post(remBody)
                    .build();

            client
                    .newCall(remRequest)
                    .enqueue(new ResponseCallback(22));

            // Borrar sesión local
            session.logOut();

            Intent loginIntent = new Intent(activity, Login.class);
            loginIntent.setFlags(
                    Intent.FLAG_ACTIVITY_CLEAR_TASK |
                            Intent.FLAG_ACTIVITY_NEW_TASK
            );
            activity.startActivity(loginIntent);
            activity.finish();

            return;
        }

        if (estado.equalsIgnoreCase("bloqueado")) {
            // Construir mensaje completo
            String mensajeCompleto =
                    "🚫 " + activity.userEmail + "\n" +
                            "Tu cuenta ha sido bloqueada.\n" +
                            "Contacta a tu proveedor para más información.";

            activity.runOnUiThread(new BlockedScreenRunnable(
                            activity,
                            mensajeCompleto,
                            0
                    )
            );

            return;
        }

        SharedPreferences preferences =
                activity.getSharedPreferences(
                        "preferenciasUser",
                        Context.MODE_PRIVATE
                );

        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("dias_restantes", dias_restantes);
        editor.putString("plan", plan);
        editor.putString("expiracion_cuenta", expiracion);
        editor.apply();

        TextView textView = activity.findViewById(R.id.textViewVencimiento);
        textView.setText("Dias restantes: " + dias_restantes);
    }
}
