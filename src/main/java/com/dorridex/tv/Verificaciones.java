/*
 * Serves as the base for activities that need a signed-in user. On every resume it reads the
 * stored email and the Android ID again. When both are present it starts two VerifyDeviceRunnable
 * threads; otherwise it sends the user to Login in a new task. It also posts two
 * PeriodicCheckRunnable tasks at 25 and 60 minutes and removes them in onPause, so they can fire
 * only while the activity stays resumed.
 */
package com.dorridex.tv;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.provider.Settings;
import android.widget.Toast;

import app.ui.AppToast;
import app.ui.PeriodicCheckRunnable;
import app.ui.VerifyDeviceRunnable;

public abstract class Verificaciones extends BaseActivity {
    public final Handler sessionHandler = new Handler();
    public final Handler updateHandler = new Handler();
    public String userEmail;
    public String androidId;
    /**
     * Both tasks hold this activity and differ only by mode, 0 for the session check and 1 for the
     * periodic check.
     */
    public final PeriodicCheckRunnable sessionCheckTask = new PeriodicCheckRunnable(this, 0);
    public final PeriodicCheckRunnable periodicCheckTask = new PeriodicCheckRunnable(this, 1);


    @Override
    public final void onPause() {
        super.onPause();
        sessionHandler.removeCallbacks(sessionCheckTask);
        // Removing the tasks here stops repeated pause and resume cycles from stacking duplicate
        // posts, because onResume posts them again each time.
        updateHandler.removeCallbacks(periodicCheckTask);
    }

    @Override
    public void onResume() {
        super.onResume();

        SharedPreferences sharedPreferences = getSharedPreferences("preferenciasUser", MODE_PRIVATE);
        userEmail = sharedPreferences.getString("Email", "");
        androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        if (userEmail.isEmpty() || androidId.isEmpty()) {
            AppToast.make(Toast.LENGTH_SHORT, this, "No se encontraron datos de usuario y dispositivo. Inicia sesi\u00f3n nuevamente.").show();
            Intent intent = new Intent(this, Login.class);
            // CLEAR_TASK together with NEW_TASK removes every activity in the task, so Login
            // becomes its root.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        } else {
            new Thread(new VerifyDeviceRunnable(this, 1)).start();
            new Thread(new VerifyDeviceRunnable(this, 0)).start();
        }
        // 25 * 60 * 1000 = 1,500,000 ms and 60 * 60 * 1000 = 3,600,000 ms.
        sessionHandler.postDelayed(sessionCheckTask, 25 * 60 * 1000);
        updateHandler.postDelayed(periodicCheckTask, 60 * 60 * 1000);
    }
}
