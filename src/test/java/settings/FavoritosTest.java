/*
 * Hearts two channels through the player's controls listener, then opens the favourites screen. It
 * checks the grid rows, the intent a row click starts, and that an un-heart made while the screen
 * is paused shows once it resumes. The player is only built, not set up, and is given its channel
 * list, current index and heart button directly, so the test runs without the backend.
 */
package settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.PlayerControlsListener;

import com.dorridex.tv.Channel;
import com.dorridex.tv.FavoritosActivity;
import com.dorridex.tv.PlayerActivity;
import com.dorridex.tv.R;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Job 7: channels hearted in the player show in the favourites grid and open in the player. */
@RunWith(RobolectricTestRunner.class)
public class FavoritosTest {

    /**
     * A channel with only a name, a local playlist URL built from that name and the HD value set;
     * every other field is empty.
     */
    private static Channel channel(String name) {
        return new Channel("", "", "", "", "", name, "http://127.0.0.1/media/" + name + ".m3u8", "", "HD", "", "", "",
                "", "", "", "", "", "", "", "", "", "", Collections.emptyList());
    }

    @Test
    public void heartedChannelsShowInTheGridAndOpenInThePlayer() {
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class).get();
        player.setChannelList(Arrays.asList(channel("Uno"), channel("Dos")));
        player.setFavoritesButton(new ImageView(player));
        PlayerControlsListener heart = new PlayerControlsListener(player, 1);
        // The listener reads the player's current index on each click: it hearts Uno at index 0,
        // then Dos once the index moves to 1.
        heart.onClick(null);
        player.setCurrentIndex(1);
        heart.onClick(null);

        ActivityController<FavoritosActivity> controller = Robolectric.buildActivity(FavoritosActivity.class).setup();
        RecyclerView grid = controller.get().findViewById(R.id.recyclerFavoritos);
        shadowOf(Looper.getMainLooper()).idle();
        // Both hearted channels show, Dos second, in the order they were hearted.
        assertEquals(2, grid.getChildCount());
        assertEquals("Dos", ((TextView) grid.getChildAt(1).findViewById(R.id.textViewRecycler)).getText().toString());

        grid.getChildAt(1).performClick();
        Intent started = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("Dos", started.getStringExtra("titulo"));
        // position is Dos's index within the favourites list.
        assertEquals(1, started.getIntExtra("position", -1));

        // Un-hearting while the grid is hidden: it shows the change when it comes back.
        controller.pause();
        // A third click at index 1 takes Dos back out.
        heart.onClick(null);
        controller.resume();
        shadowOf(Looper.getMainLooper()).idle();
        // After resuming, the grid shows one channel.
        assertEquals(1, grid.getAdapter().getItemCount());
    }
}
