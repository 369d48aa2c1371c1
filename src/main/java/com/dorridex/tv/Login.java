/*
 * Runs the login screen. On creation it first asks AppServices for a hooking tool and closes the
 * app if one is found. Otherwise it shows the app version, records the device model and Android
 * ID, builds an HTTP client, binds the views and prefills the email from "preferenciasUserLogin".
 * The password toggle goes to LoginClickListener mode 0 and the login button to mode 1.
 * onLoginSuccess stores the server's lists and IVs in "preferenciasUser", marks the session as
 * logged in and opens MainActivity. showDeviceSelectionFromArrays offers to remove one active
 * session.
 */
package com.dorridex.tv;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.core.ApiClient;
import app.core.AppServices;
import app.core.ChannelCipher;
import app.ui.AppToast;
import app.ui.DeviceDialogListener;
import app.ui.LoginClickListener;
import app.ui.StartScreenRunnable;
import app.ui.UserSessionCallback;

import okhttp3.OkHttpClient;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Login extends Activity {
    public EditText emailField, passwordField;
    public Button loginButton;
    public ImageView passwordToggle;
    public ProgressBar progressBar;
    /**
     * deviceModel and androidId are set in onCreate. email starts as the prefilled field text, and
     * onLoginSuccess saves whatever value it holds when it is called.
     */
    public String deviceModel, androidId, email, password;
    public boolean passwordVisible=false;
    public boolean exitPressed=false;
    public OkHttpClient httpClient;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // The check runs before any field is set, so when a tool is found the fields stay null.
        // finishAffinity closes the task, and the return keeps the rest of onCreate from running.
        String hookingDetected = AppServices.findHookingTool(this);
        if (hookingDetected != null) {
            Toast.makeText(this, "No permitido " + hookingDetected + ", deja de seguir intentando.", Toast.LENGTH_LONG).show();
            finishAffinity();
            return;
        }


        TextView textViewVersion = findViewById(R.id.textViewVersion);
        try {
            textViewVersion.setText("Version " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // For example, manufacturer "Acme" and model "Box 4" give "Acme Box 4".
        deviceModel = Build.MANUFACTURER + " " + Build.MODEL;
        androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        httpClient = ApiClient.createClient();

        emailField = findViewById(R.id.et_email);
        passwordField = findViewById(R.id.et_password);
        loginButton = findViewById(R.id.btn_login);
        passwordToggle = findViewById(R.id.iv_password);
        progressBar = findViewById(R.id.progressBar);

        passwordToggle.setOnClickListener(new LoginClickListener(this, 0));

        SharedPreferences sharedPreferences = getSharedPreferences("preferenciasUserLogin", MODE_PRIVATE);
        // The empty default means a first run shows an empty field and leaves email as "".
        emailField.setText(sharedPreferences.getString("correo_login", ""));
        email = emailField.getText().toString();

        loginButton.setOnClickListener(new LoginClickListener(this, 1));
    }

    public final void onLoginSuccess(JSONObject json) {
        // 1) Guardar canales/encriptaciones en preferenciasUser
        SharedPreferences.Editor editor =
                getSharedPreferences("preferenciasUser", MODE_PRIVATE).edit();

        // Verificaciones.onResume reads this same key back, and an empty value there sends the
        // user back to Login.
        editor.putString("Email", email);

        // Canal(es)
        if (json.has("list"))   editor.putString("lista_tv", json.optString("list"));
        // Each channel key, including "list" above, is written only when present. A key missing
        // from the response keeps any value stored by an earlier login.
        if (json.has("movies")) editor.putString("movies_tv", json.optString("movies"));
        if (json.has("series")) editor.putString("series_tv", json.optString("series"));

        // IV/IV2 procesados con la clave "api"; si el resultado es vacío se guarda el valor recibido
        String apiKey    = json.optString("api", "");
        String encIV     = json.optString("iv", "");
        String encIV2    = json.optString("iv2", "");
        String decIV     = ChannelCipher.openIvs(encIV, apiKey);
        String decIV2    = ChannelCipher.openIvs(encIV2, apiKey);
        // Fallback example: if openIvs returns "" for encIV, the raw encIV string is stored
        // instead. When "iv" is absent, encIV is "" and the stored value is either openIvs's
        // result or "".
        if (decIV.isEmpty())  decIV  = encIV;
        if (decIV2.isEmpty()) decIV2 = encIV2;
        editor.putString("encrypted_IV",  decIV);
        editor.putString("encrypted_IV2", decIV2);
        // apply updates the in-memory preferences at once and writes them to disk in the
        // background, so reads straight after this see the new values.
        editor.apply();

        // 2) Marcar sesión
        SharedPreferences session = (SharedPreferences) UserSessionCallback.getInstance(this).getSecondary();
        // SelectionActivity.openNextScreen reads "isLogged" from this same object, and only the
        // value "1" routes it to MainActivity.
        session.edit().putString("isLogged", "1").apply();

        // 3) Navegar
        startActivity(new Intent(getApplicationContext(), MainActivity.class));
        // Finishing removes Login from the back stack, so pressing back in MainActivity does not
        // return here.
        finish();
    }

    /**
     * Lists the active sessions (dispositivos_superados). Confirming removes the checked device
     * through DeviceDialogListener mode 0.
     */
    public final void showDeviceSelectionFromArrays(List<String> names, List<String> ids) {
        // Passing -1 preselects nothing, and the item listener is null. The ids are copied into a
        // new list for DeviceDialogListener, so ids must line up index by index with names.
        new AlertDialog.Builder(this)
                .setTitle("Sesiones activas")
                .setSingleChoiceItems(names.toArray(new String[0]), -1, null)
                .setPositiveButton("Eliminar", new DeviceDialogListener(this, new ArrayList<Object>(ids), 0))
                .setNegativeButton("Cancelar", null)
                .show();
    }

    @Override
    public final void onBackPressed() {
        // The first press only arms exitPressed and shows a notice. A later press while it is
        // still set closes the whole task. The StartScreenRunnable task posted here runs after 2000 ms.
        if (exitPressed) {
            // finishAffinity finishes this activity and every activity below it in the task that
            // shares its affinity.
            finishAffinity();
        } else {
            exitPressed = true;
            AppToast.make(Toast.LENGTH_SHORT, this, "Presione nuevamente para salir de la app").show();
            new Handler().postDelayed(new StartScreenRunnable(20, this), 2000);
        }
    }

}
