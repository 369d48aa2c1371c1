/*
 * run casts the target to the class its kind expects, so a kind paired with the wrong target
 * throws ClassCastException. Any other kind does nothing.
 */
package app.ui;

import android.content.Intent;

import com.dorridex.tv.Login;
import com.dorridex.tv.R;
import com.dorridex.tv.SelectionActivity;
import com.dorridex.tv.activitysplash;

/**
 * Delayed tasks of the start screens. Kind 20 clears Login's exitPressed; kind 21 leaves the
 * splash for the device-type screen.
 */
public final class StartScreenRunnable implements Runnable {
    public final int kind;

    public final Object target;

    public StartScreenRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 20:
                ((Login) target).exitPressed = false;
                break;
            case 21:
                activitysplash splash = (activitysplash) target;
                splash.startActivity(new Intent(splash, SelectionActivity.class));
                splash.overridePendingTransition(R.anim.faid_1, R.anim.faid_2);
                // The splash finishes after starting the next screen, so Back does not return to
                // it.
                splash.finish();
                break;
        }
    }
}
