/*
 * Plays the stub's channel lists in PlayerActivity through Play's helpers and checks the player's
 * controls: zapping with wrap-around, the channel list dialog, the favourites heart, track
 * selection and resize, back and release, the series countdown and the error path. The login
 * before each test clears the stub's log and returns the first live category. Tests then wait on
 * logged stub requests with Play.await to see which stream the player actually fetched. Play.open
 * sets PlayerData.INSTANCE, the list the player zaps through, on each open.
 */
package player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static player.Play.await;
import static player.Play.index;
import static player.Play.open;

import android.app.Dialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import app.core.ApiUrls;

import com.dorridex.tv.Channel;
import com.dorridex.tv.PlayerActivity;
import com.dorridex.tv.R;
import com.dorridex.tv.TrackSelectionDialog;
import com.google.android.exoplayer2.C;
import com.google.gson.Gson;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.backend.StubBackend;

/** Job 10's controls (and job 7's heart) on a playing channel list. */
@RunWith(RobolectricTestRunner.class)
public class PlayerControlsTest {
    private List<Channel> tv;

    @Before
    public void login() throws Exception {
        // Each test logs in again, so the stub's log starts empty.
        tv = Play.login();
    }

    @Test
    public void nextAndPreviousWrapAroundTheListWithButtonsAndChannelKeys() throws Exception {
        PlayerActivity a = open(tv, 0).get();
        // Going back from index 0 wraps to the last channel.
        a.findViewById(R.id.anterior_canal_button).performClick();
        assertEquals(tv.size() - 1, a.getCurrentIndex());
        await("GET /media/clearkey.m3u8");
        // Clearing the log makes the next await match only requests sent after the zap.
        StubBackend.log.clear();
        // Channel up from the last channel wraps round to 0.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CHANNEL_UP));
        assertEquals(0, a.getCurrentIndex());
        // Both parts must appear in one logged line, so the stream request carries the expected
        // agent.
        await("GET /media/directo.m3u8", "DorridexStub/1.0");
        a.findViewById(R.id.cambiar_canal_button).performClick();
        assertEquals(1, a.getCurrentIndex());
        await("GET /media/progresivo.ts");
        // Channel down from 1 returns to 0.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CHANNEL_DOWN));
        assertEquals(0, a.getCurrentIndex());
    }

    @Test
    public void channelListDialogOpensThePickedChannelAndBackKeepsTheListForTheFirstPlayer() throws Exception {
        PlayerActivity a = open(tv, 0).get();
        a.findViewById(R.id.list_canales_button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(R.id.listViewChannels);
        assertEquals(tv.size(), list.getAdapter().getCount());
        int pick = index(tv, "Canal Cookie");
        // Clicks the picked row with the adapter's view, passing the index as both position and
        // id.
        list.performItemClick(list.getAdapter().getView(pick, null, list), pick, pick);
        assertFalse(dialog.isShowing());
        // The pick starts a second PlayerActivity, which the test builds from the started intent.
        ActivityController<PlayerActivity> b = Robolectric.buildActivity(PlayerActivity.class, shadowOf(a).getNextStartedActivity()).setup();
        assertEquals(pick, b.get().getCurrentIndex());
        await("GET /media/cookie.m3u8", "Hdntl=[exp=");
        // Back from the picked channel: the first player still zaps through the list.
        b.get().findViewById(R.id.VolverAtras).performClick();
        b.pause().stop().destroy();
        a.findViewById(R.id.cambiar_canal_button).performClick();
        // After the second player goes back and is destroyed, the first still zaps through the
        // full list, from 0 to 1.
        assertEquals(1, a.getCurrentIndex());
    }

    @Test
    public void heartTogglesTheChannelInFavourites() throws Exception {
        // Index 2 is the cookie channel that the favourites assertion names.
        PlayerActivity a = open(tv, 2).get();
        View heart = a.findViewById(R.id.favoritos_button);
        heart.performClick();
        assertEquals("[Canal Cookie]", favourites(a));
        heart.performClick();
        assertEquals("[]", favourites(a));
    }

    /**
     * Reads the JSON array under "lista" in "favoritos", treating a missing entry as "[]", and
     * joins the names as "[a, b]". No favourites gives "[]".
     */
    private static String favourites(PlayerActivity a) {
        StringBuilder names = new StringBuilder();
        for (Channel c : new Gson().fromJson(a.getSharedPreferences("favoritos", 0).getString("lista", "[]"), Channel[].class)) {
            names.append(names.length() == 0 ? "" : ", ").append(c.getName());
        }
        return "[" + names + "]";
    }

    @Test
    public void trackDialogOpensOnceTheStreamHasTracksAndAppliesOnOk() throws Exception {
        PlayerActivity a = open(tv, 0).get();
        // Tracks exist only once the stream is prepared, which needs the clock running, so
        // Play.until idles the looper with time passing.
        Play.until(() -> !a.getPlayer().getCurrentTracks().getGroups().isEmpty());
        a.findViewById(R.id.select_tracks_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog is the only fragment the activity holds.
        TrackSelectionDialog dialog = (TrackSelectionDialog) a.getSupportFragmentManager().getFragments().get(0);
        // The stream offers only an audio tab.
        assertEquals(Collections.singletonList(C.TRACK_TYPE_AUDIO), dialog.tabList);
        assertTrue(a.getControlsVisible());
        dialog.getDialog().findViewById(R.id.track_selection_dialog_ok_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // OK closes the dialog and hides the controls it had left showing.
        assertFalse(a.getControlsVisible());
        assertTrue(a.getSupportFragmentManager().getFragments().isEmpty());
        a.findViewById(R.id.btnChangeResizeMode).performClick();
        // One press moves the resize mode from 0 to 1.
        assertEquals(1, a.getPlayerView().getResizeMode());
    }

    @Test
    public void backStopsThePlayerAndTheHostReleasesIt() throws Exception {
        ActivityController<PlayerActivity> c = open(tv, 0);
        PlayerActivity a = c.get();
        // Waits until the stream is actually being fetched before going back.
        await("GET /media/directo.ts");
        a.findViewById(R.id.VolverAtras).performClick();
        assertTrue(a.isFinishing());
        // Back pauses playback at once, and the release waits for destroy.
        assertFalse(a.getPlayer().getPlayWhenReady());
        c.pause().stop().destroy();
        // Destroy releases the player and clears the reference.
        assertNull(a.getPlayer());
    }

    @Test
    public void seriesCountdownPlaysTheNextEpisodeWhenOneEnds() throws Exception {
        // The first series category, its first series and that series' season episodes.
        List<Channel> episodes = Play.list(ApiUrls.LISTA_SERIES, "series_all").get(0).getLista().get(0).getTemporada();
        PlayerActivity a = open(episodes, 0, true).get();
        TextView countdown = a.findViewById(R.id.nextEpisodeCountdown);
        Play.until(() -> countdown.getVisibility() == View.VISIBLE);
        assertTrue(countdown.getText().toString().startsWith("Siguiente episodio en"));
        // Ten virtual seconds let the countdown run out, so the next episode starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(1, a.getCurrentIndex());
        assertEquals(View.GONE, countdown.getVisibility());
        await("GET /media/seriealfa_e2.m3u8");
    }

    @Test
    public void aKeyDuringTheCountdownCancelsItAndIsStillHandled() throws Exception {
        List<Channel> episodes = Play.list(ApiUrls.LISTA_SERIES, "series_all").get(0).getLista().get(0).getTemporada();
        // The centre key runs with the controls hidden and Enter with them shown, and either key
        // cancels the countdown.
        for (int key : new int[]{KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_ENTER}) {
            PlayerActivity a = open(episodes, 0, true).get();
            TextView countdown = a.findViewById(R.id.nextEpisodeCountdown);
            Play.until(() -> countdown.getVisibility() == View.VISIBLE);
            if (key == KeyEvent.KEYCODE_ENTER) a.getPlayerView().showController(); else a.getPlayerView().hideController();
            a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
            a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
            assertEquals(View.GONE, countdown.getVisibility());
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(a.getPlayerView().isControllerFullyVisible()); // the centre press still shows hidden controls
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            // Ten seconds later no advance happens, because the countdown is gone.
            assertEquals(0, a.getCurrentIndex());
        }
    }

    @Test
    public void missingStreamShowsThePlaybackErrorAndTheTrackButtonStaysQuiet() throws Exception {
        // The first channel again, with its uri sealed to a path the stub does not serve.
        Channel c = Play.with(tv.get(0), "uri", "/media/perdido.mp4");
        // It follows a playing channel, so the one player has already played a stream before.
        PlayerActivity a = open(Arrays.asList(tv.get(0), c), 0).get();
        await("GET /media/directo.m3u8");
        // The toast count before the zap lets the test prove that exactly one error toast follows.
        int toasts = ShadowToast.shownToastCount();
        a.findViewById(R.id.cambiar_canal_button).performClick();
        Play.until(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Error al reproducir"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(toasts + 1, ShadowToast.shownToastCount()); // one error, told once
        // The error hides the loading spinner.
        assertEquals(View.GONE, a.findViewById(R.id.loadingProgress).getVisibility());
        a.findViewById(R.id.select_tracks_button).performClick();
        // With the failed stream the track button adds no dialog fragment.
        assertTrue(a.getSupportFragmentManager().getFragments().isEmpty());
    }
}
