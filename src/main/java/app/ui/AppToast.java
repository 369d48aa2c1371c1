package app.ui;

import android.content.Context;
import android.widget.Toast;

/**
 * The app's toast: duration 0 is short and 1 is long. The caller shows the returned Toast.
 */
public final class AppToast {

    public static Toast make(int duration, Context context, CharSequence text) {
        return Toast.makeText(context, text, duration);
    }
}
