/*
 * Click listener that asks the settings activity to fetch active sessions for the text it was
 * built with.
 */
package app.ui;

import android.view.View;

import com.dorridex.tv.SettingsActivity;

public final class SettingsStringClickListener implements View.OnClickListener {
    public final   int mode;

    public final   SettingsActivity activity;
    public final   String text;

    public  SettingsStringClickListener(SettingsActivity activity, String text, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.text = text;
    }

    @Override
    public final void onClick(View view) {
        // Both branches make the same call, so the mode value does not change what a click does.
        switch (mode) {
            case 0:
                activity.fetchActiveSessions(text);
                break;
            default:
                activity.fetchActiveSessions(text);
                break;
        }
    }
}
