package com.bumptech.glide;

import android.content.Context;
import android.widget.Toast;

/**
 * The app's toast: duration 0 is short and 1 is long. The caller shows the returned Toast.
 */
public final class c_2 {

    public static Toast C(int duration, Context context, CharSequence text) {
        return Toast.makeText(context, text, duration);
    }
}
