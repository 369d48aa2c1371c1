package app.ui;

import com.dorridex.tv.PlayerActivity;

/** Muestra u oculta los controles del reproductor según la visibilidad recibida. */
public final class PlayerVisibilityListener implements n5.w_2 {

    public final PlayerActivity player;

    public PlayerVisibilityListener(PlayerActivity player) {
        this.player = player;
    }

    @Override
    public final void c(int visible) {
        if (player.controlsRoot != null) {
            player.controlsRoot.setVisibility(visible);
        }
    }
}
