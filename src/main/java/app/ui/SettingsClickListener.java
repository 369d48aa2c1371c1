/*
 * Routes clicks on the settings screen to one of three activity actions by mode.
 */
package app.ui;

import android.view.View;

import com.dorridex.tv.SettingsActivity;

public final class SettingsClickListener implements View.OnClickListener {
    public final  int mode;

    public final  SettingsActivity activity;

    public SettingsClickListener(SettingsActivity settingsActivity, int mode) {
        this.mode = mode;
        this.activity = settingsActivity;
    }

    @Override
    public final void onClick(View view) {
        SettingsActivity settingsActivity = this.activity;
        // Modes 0 and 4 go back. Modes 2 and 3 open the logout dialog. Mode 1, and any mode
        // outside 0 to 4, opens the device-type dialog.
        switch (mode) {
            case 0: {
                // This uses the activity's normal back handling, so whatever it overrides applies
                // here too.
                settingsActivity.onBackPressed();
                break;
            }

            case 1: {
                settingsActivity.showDeviceTypeDialog();
                break;
            }

            case 2: {
                settingsActivity.showLogoutDialog();
                break;
            }

            case 3: {
                settingsActivity.showLogoutDialog();
                break;
            }
            case 4: {
                settingsActivity.onBackPressed();
                break;
            }
            default: {
                settingsActivity.showDeviceTypeDialog();
                break;
            }
        }
    }
}
