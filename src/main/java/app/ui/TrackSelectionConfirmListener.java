package app.ui;

import android.content.DialogInterface;

import com.dorridex.tv.TrackSelectionDialog;

/**
 * Applies the selection overrides on any dialog button. The value of which is ignored.
 */
public final class TrackSelectionConfirmListener implements DialogInterface.OnClickListener {

    public final  TrackSelectionDialog dialog;
    public final  m5.x_2 tracks;
    public final  androidx.fragment.app.d1_2 fragment;

    public  TrackSelectionConfirmListener(m5.i_2 tracks, TrackSelectionDialog dialog, androidx.fragment.app.d1_2 fragment) {
        this.tracks = tracks;
        this.dialog = dialog;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        TrackSelectionDialog.applySelectionOverrides(tracks, dialog, fragment);
    }
}
