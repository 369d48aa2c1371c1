package app.ui;

import android.content.Context;
import android.widget.Toast;

/**
 * The app's toast, Toast.LENGTH_SHORT or Toast.LENGTH_LONG. The caller shows the returned Toast.
 */
public final class AppToast {

    public static Toast make(int duration, Context context, CharSequence text) {
        return Toast.makeText(context, text, duration);
    }
}
