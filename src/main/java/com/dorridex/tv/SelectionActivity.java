/*
 * Offers the first choice between the TV and phone layouts after the same hooking check as Login.
 * The TV container goes to DeviceTypeClickListener mode 0 and the phone container to mode 1.
 * openNextScreen reads the "isLogged" flag that Login.onLoginSuccess sets to "1". It opens
 * MainActivity or Login with a fade transition and then finishes this activity.
 */
package com.dorridex.tv;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.core.AppServices;
import app.ui.DeviceTypeClickListener;
import app.ui.UserSessionCallback;

public class SelectionActivity extends AppCompatActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selection);

        String hookingDetected = AppServices.findHookingTool(this);
        if (hookingDetected != null) {
            Toast.makeText(this, "No permitido " + hookingDetected + "), deja de seguir intentando.", Toast.LENGTH_LONG).show();
            finishAffinity();
            return;
        }

        LinearLayout tvContainer = findViewById(R.id.ll_tv);
        LinearLayout phoneContainer = findViewById(R.id.ll_phone);

        tvContainer.setOnClickListener(new DeviceTypeClickListener(this, 0));
        phoneContainer.setOnClickListener(new DeviceTypeClickListener(this, 1));
    }

    public static void openNextScreen(SelectionActivity activity) {
        SharedPreferences session = (SharedPreferences) UserSessionCallback.getInstance(activity).getSecondary();
        String isLogged = session.getString("isLogged", "0");
        // A missing key yields the default "0", which leads to Login. Only a value that parses to
        // 1 reaches MainActivity, so "1" goes there while "0" or "2" go to Login.
        int loggedState = Integer.parseInt(isLogged == null ? "" : isLogged);

        if (loggedState == 1) {
            // Si está logueado, va a MainActivity.
            activity.startActivity(new Intent(activity, MainActivity.class));
            // overridePendingTransition has to follow startActivity for the fade animations to
            // apply to that transition.
            activity.overridePendingTransition(R.anim.faid_1, R.anim.faid_2);
        } else {
            // Si no, va a la pantalla de Login.
            activity.startActivity(new Intent(activity, Login.class));
            activity.overridePendingTransition(R.anim.faid_1, R.anim.faid_2);
        }
        // Finishing keeps this chooser off the back stack in both branches.
        activity.finish();
    }

}
