package app.ui;

import com.dorridex.tv.PlayerActivity;

/** Muestra u oculta los controles del reproductor según la visibilidad recibida. */
public final class PlayerVisibilityListener implements com.google.android.exoplayer2.ui.StyledPlayerView.ControllerVisibilityListener {

    public final PlayerActivity player;

    public PlayerVisibilityListener(PlayerActivity player) {
        this.player = player;
    }

    @Override
    public final void onVisibilityChanged(int visible) {
        if (player.getControlsRoot() != null) {
            player.getControlsRoot().setVisibility(visible);
        }
    }
}
