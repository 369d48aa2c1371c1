/*
 * Key listener for the player that cancels any pending next-episode countdown on each key event it
 * receives.
 */
package app.ui;

import android.view.KeyEvent;
import android.view.View;

import com.dorridex.tv.PlayerActivity;

public final class PlayerKeyListener implements View.OnKeyListener {
    public final  PlayerActivity player;

    public PlayerKeyListener(PlayerActivity player) {

        this.player = player;
    }

    @Override
    public final boolean onKey(View v, int keyCode, KeyEvent event) {
        // Both key-down and key-up events cancel it. Returning false lets the view and player
        // still handle the key.
        player.cancelNextEpisodeCountdown();
        return false;
    }
}
