/*
 * Dismissal listener that hides the player's controls whenever the dialog it is attached to
 * closes.
 */
package app.ui;

import android.content.DialogInterface;

import com.dorridex.tv.PlayerActivity;

public final class PlayerDismissListener implements DialogInterface.OnDismissListener {
    public final  PlayerActivity player;

    public PlayerDismissListener(PlayerActivity player) {

        this.player = player;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        // This runs on every dismissal, whether the dialog closed by a button, back, or an outside
        // touch.
        player.setControlsVisible(false);
    }
}
