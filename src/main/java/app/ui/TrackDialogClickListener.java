/*
 * Handles clicks on the track selection dialog's buttons. Mode 0 only closes the dialog. Other
 * modes first apply the choice and then close it.
 */
package app.ui;

import android.content.DialogInterface;
import android.view.View;

import com.dorridex.tv.TrackSelectionDialog;

public final class TrackDialogClickListener implements View.OnClickListener {
    public final  int mode;

    public final  TrackSelectionDialog dialog;

    public TrackDialogClickListener(TrackSelectionDialog trackSelectionDialog, int mode) {
        this.mode = mode;
        this.dialog = trackSelectionDialog;
    }

    @Override
    public final void onClick(View view) {
        // Mode 0 only calls dismiss().
        switch (mode) {
            case 0:
                this.dialog.dismiss();
                break;
            default:
                TrackSelectionDialog trackSelectionDialog = this.dialog;
                // Other modes first pass BUTTON_POSITIVE to trackSelector, then close the same way.
                trackSelectionDialog.trackSelector.onClick(trackSelectionDialog.getDialog(), DialogInterface.BUTTON_POSITIVE);
                this.dialog.dismiss();
                break;
        }
    }
}
