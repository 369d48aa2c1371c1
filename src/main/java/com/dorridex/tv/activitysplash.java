/*
 * Runs the splash screen. After the hooking check it pulses a logo, shows the version name and
 * starts SplashProgressRunnable on its own thread with this activity. StartScreenRunnable mode 21
 * is posted to run 4000 ms later on the main thread.
 */
package com.dorridex.tv;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import app.core.AppServices;
import app.ui.SplashProgressRunnable;
import app.ui.StartScreenRunnable;

public class activitysplash extends Activity {
    /**
     * Handler() binds to the looper of the thread that creates the activity, the main thread, so
     * anything posted to it runs on the UI thread.
     */
    public final Handler handler = new Handler();
    public ProgressBar progressBar;
    public int progressValue=0;


    @Override
    public final void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // progressBar is looked up before the hooking check, so it is set even when onCreate exits
        // early.
        progressBar = findViewById(R.id.progressBar_loading);

        String hookingDetected = AppServices.findHookingTool(this);
        if (hookingDetected != null) {
            Toast.makeText(this, "No permitido " + hookingDetected + ", deja de seguir intentando.", Toast.LENGTH_LONG).show();
            finishAffinity();
            return;
        }

        ImageView imageView = findViewById(R.id.animation_view_loaging);
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.pulse_expansion);
        imageView.startAnimation(animation);

        TextView versionTextView = findViewById(R.id.splashtext2);
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String version = "Version " + packageInfo.versionName;
            versionTextView.setText(version);
        } catch (PackageManager.NameNotFoundException e) {
            // On failure the version text keeps whatever the layout gave it.
            e.printStackTrace();
        }
        // The progress task runs on its own thread. The StartScreenRunnable task below fires 4000 ms after
        // creation, whether or not that thread has finished.
        new Thread(new SplashProgressRunnable(this, 0)).start();
        // A separate Handler is used here, also bound to the main looper. The delay counts from
        // this post, not from the splash appearing on screen.
        new Handler().postDelayed(new StartScreenRunnable(21, this), 4000);
    }

}
