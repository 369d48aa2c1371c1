/*
 * Handles a click on a device-type choice. It stores "tv" for mode 0 or "phone" for any other mode
 * under device_type in user_preferences, then asks the selection screen to move on.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import com.dorridex.tv.SelectionActivity;

public final class DeviceTypeClickListener implements View.OnClickListener {
    public final int mode;

    public final SelectionActivity activity;

    public DeviceTypeClickListener(SelectionActivity selectionActivity, int mode) {
        this.mode = mode;
        this.activity = selectionActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        SelectionActivity selectionActivity = this.activity;
        switch (mode) {
            case 0:
                // apply() writes to disk asynchronously, but the in-memory
                // value is visible at once to the next screen.
                SharedPreferences.Editor editorEdit = selectionActivity.getSharedPreferences("user_preferences", Context.MODE_PRIVATE).edit();
                // The next screen is opened right after apply, so it reads this value from the
                // in-memory preferences.
                editorEdit.putString("device_type", "tv");
                editorEdit.apply();
                SelectionActivity.openNextScreen(selectionActivity);
                break;
            default:
                SharedPreferences.Editor editorEdit2 = selectionActivity.getSharedPreferences("user_preferences", Context.MODE_PRIVATE).edit();
                // Any mode other than 0, including negative values, records "phone".
                editorEdit2.putString("device_type", "phone");
                editorEdit2.apply();
                SelectionActivity.openNextScreen(selectionActivity);
                break;
        }
    }
}
