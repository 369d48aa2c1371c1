/*
 * Dialog button listener that applies the chosen track selection parameters to the player through
 * the dialog's static helper.
 */
package app.ui;

import android.content.DialogInterface;

import com.dorridex.tv.TrackSelectionDialog;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.trackselection.TrackSelectionParameters;

public final class TrackSelectionConfirmListener implements DialogInterface.OnClickListener {

    public final  TrackSelectionDialog dialog;
    public final  TrackSelectionParameters tracks;
    public final  Player player;

    public  TrackSelectionConfirmListener(TrackSelectionParameters tracks, TrackSelectionDialog dialog, Player player) {
        this.tracks = tracks;
        this.dialog = dialog;
        this.player = player;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        // The which argument is ignored, so any button wired to this listener applies the same
        // tracks, dialog, and player captured at construction.
        TrackSelectionDialog.applySelectionOverrides(tracks, dialog, player);
    }
}
