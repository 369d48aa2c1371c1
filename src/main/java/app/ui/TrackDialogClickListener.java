package app.ui;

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
        // Mode 0 only calls P(false, false).
        switch (mode) {
            case 0:
                v6.m0_2 trackTypes = TrackSelectionDialog.TRACK_TYPES;
                this.dialog.P(false, false);
                break;
            default:
                TrackSelectionDialog trackSelectionDialog = this.dialog;
                // Other modes first pass which = -1 (DialogInterface.BUTTON_POSITIVE) to
                // trackSelector, then close the same way.
                trackSelectionDialog.trackSelector.onClick(trackSelectionDialog.p0_3, -1);
                this.dialog.P(false, false);
                break;
        }
    }
}
