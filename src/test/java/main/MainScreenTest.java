/*
 * Opens MainActivity with a logged-in session against the stub backend and walks the live TV,
 * movie and series lists, the refresh button, opening channels with and without the PIN dialog,
 * the series episode popup and D-pad focus on a TV device. Fragments and list items appear
 * asynchronously, so shown and item poll with Backend.waitUntil while the main looper idles.
 * requests counts the stub's logged POSTs, and AccountChecksTest uses it too. Some tests overwrite
 * static ApiUrls fields to send one request to another server or path.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorridex.tv.MainActivity;
import com.dorridex.tv.MovieFragment;
import com.dorridex.tv.PlayerActivity;
import com.dorridex.tv.PlayerData;
import com.dorridex.tv.R;
import com.dorridex.tv.SerieFragment;
import com.dorridex.tv.TvFragment;

import app.core.ApiUrls;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.backend.StubBackend;
import support.Backend;

/** Job 4: the main screen's lists, refresh, opening channels (PIN), series episodes, TV D-pad. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private Application app;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Backend.start();
    }

    private void openMain() throws Exception {
        // Setting up from the login intent makes the activity load its lists straight away.
        main = Robolectric.buildActivity(MainActivity.class, Backend.login("ana@stub.test")).setup().get();
    }

    /**
     * Keeps polling while the container is empty or holds a fragment of another type, then returns
     * the container's fragment cast to the requested type.
     */
    private <T extends Fragment> T shown(Class<T> type) throws Exception {
        Backend.waitUntil(() -> type.isInstance(main.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer)));
        return type.cast(main.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer));
    }

    /** The item view at an adapter position of a list, once it is laid out. */
    private static View item(RecyclerView list, int position) throws Exception {
        Backend.waitUntil(() -> {
            // Scrolling brings the position into layout, and it is tried only once the adapter
            // holds that many items.
            if (list.getAdapter() != null && list.getAdapter().getItemCount() > position) list.scrollToPosition(position);
            // Idling 50 virtual milliseconds lets the layout pass and any posted work run before
            // the view holder is looked up.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return list.findViewHolderForAdapterPosition(position) != null;
        });
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static RecyclerView inner(View row, int id) {
        return row.findViewById(id);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Counts lines that start with "POST " plus the path, holding the log's lock so the server
     * thread cannot change it during the stream. Because the match is by prefix, a path that
     * begins another one, such as "/lista" against "/lista_series", counts both.
     */
    static int requests(String path) {
        synchronized (StubBackend.log) {
            return (int) StubBackend.log.stream().filter(l -> l.startsWith("POST " + path)).count();
        }
    }

    /** Shows the three lists with the nav views (TV, movies, series, refresh) and checks rows and items. */
    private void browseLists(int tvButton, int moviesButton, int seriesButton, int refreshButton) throws Exception {
        RecyclerView tv = shown(TvFragment.class).recyclerView;
        // Row 0 is the first live category, and its subtitle counts its channels: 10.
        assertEquals("Directos", text(item(tv, 0), R.id.TVTitle));
        assertEquals("10 canales", text(item(tv, 0), R.id.TVSubtitle));
        assertEquals("Canal Directo", text(item(inner(item(tv, 0), R.id.TVRecyclerView), 0), R.id.textViewRecycler));

        // Each nav view swaps the fragment in the container, and shown waits for the new one.
        main.findViewById(moviesButton).performClick();
        RecyclerView movies = shown(MovieFragment.class).recyclerView;
        assertEquals("Clásicos", text(item(movies, 1), R.id.MovieTitle));
        assertEquals("La Película Dos", text(item(inner(item(movies, 0), R.id.MovieRecyclerView), 1), R.id.text_movie));

        main.findViewById(seriesButton).performClick();
        RecyclerView series = shown(SerieFragment.class).recyclerView;
        assertEquals("2 series", text(item(series, 0), R.id.SeriesSubtitle));
        assertEquals("Serie Beta", text(item(inner(item(series, 0), R.id.channelRecyclerView3), 1), R.id.text_series));

        // The refresh is observed as exactly one more lista_series request than before the click.
        int before = requests("/lista_series");
        main.findViewById(refreshButton).performClick();
        Backend.waitUntil(() -> requests("/lista_series") == before + 1);
        assertEquals("Lista actualizada", ShadowToast.getTextOfLatestToast());

        // Back on TV, the lists show again with the second category in row 1.
        main.findViewById(tvButton).performClick();
        assertEquals("Noticias", text(item(shown(TvFragment.class).recyclerView, 1), R.id.TVTitle));
    }

    @Test
    public void portraitListsShowCategoriesAndItemsAndRefresh() throws Exception {
        openMain();
        browseLists(R.id.menuUno, R.id.menuDos, R.id.menuTres, R.id.menuCuatro);
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeListsShowCategoriesAndItemsAndRefresh() throws Exception {
        openMain();
        browseLists(R.id.btn_tv, R.id.btn_movies, R.id.btn_series, R.id.btn_actualizar);
    }

    @Test
    public void channelOpensPlayerAndProtectedChannelOnlyWithTheRightPin() throws Exception {
        openMain();
        TvFragment tv = shown(TvFragment.class);
        // Row 0, item 1 is an unprotected channel, so the click starts the player with no dialog.
        item(inner(item(tv.recyclerView, 0), R.id.TVRecyclerView), 1).performClick();
        Intent player = shadowOf(app).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("Canal Progresivo", player.getStringExtra("titulo"));
        assertEquals(1, player.getIntExtra("position", -1));
        // The extras carry the channel's uri and headers as they are held in the category list.
        assertEquals(tv.getCategories().get(0).getLista().get(1).getUri(), player.getStringExtra("url"));
        assertEquals(tv.getCategories().get(0).getLista().get(1).getHeaders(), player.getStringExtra("headers"));
        // The player receives the whole row of 10 channels as its list to zap through.
        assertEquals(10, PlayerData.INSTANCE.getChannelList().size());

        // "Canal Adultos" has prot "1": the PIN dialog holds the player back until 6969 is typed.
        item(inner(item(tv.recyclerView, 1), R.id.TVRecyclerView), 1).performClick();
        Dialog pin = ShadowDialog.getLatestDialog();
        EditText code = pin.findViewById(R.id.idEnterCode);
        // The code is checked as soon as it is typed. A wrong one shows a toast, clears the field
        // and starts no player.
        code.setText("1234");
        assertEquals("Código incorrecto...", ShadowToast.getTextOfLatestToast());
        assertEquals("", code.getText().toString());
        assertNull(shadowOf(app).getNextStartedActivity());
        // The right code closes the dialog and starts the player for that channel.
        code.setText("6969");
        assertFalse(pin.isShowing());
        assertEquals("Canal Adultos", shadowOf(app).getNextStartedActivity().getStringExtra("titulo"));

        // Once the "pin" setting holds another code, only that one opens the channel.
        app.getSharedPreferences("user_preferences", 0).edit().putString("pin", "2468").commit();
        item(inner(item(tv.recyclerView, 1), R.id.TVRecyclerView), 1).performClick();
        code = ShadowDialog.getLatestDialog().findViewById(R.id.idEnterCode);
        code.setText("6969");
        // The former default code no longer opens anything.
        assertNull(shadowOf(app).getNextStartedActivity());
        code.setText("2468");
        assertEquals("Canal Adultos", shadowOf(app).getNextStartedActivity().getStringExtra("titulo"));
    }

    @Test
    public void anEmptyListAnswerShowsTheEmptyListMessage() throws Exception {
        // A loopback server on a free port (port 0) answers every path with 200 and no body, since
        // length -1 sends none.
        HttpServer empty = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        empty.createContext("/", ex -> {
            ex.sendResponseHeaders(200, -1);
            ex.close();
        });
        empty.start();
        try {
            // Only the movies URL points at it, so the login and the other lists still reach the
            // stub.
            ApiUrls.LISTA_MOVIES = "http://127.0.0.1:" + empty.getAddress().getPort() + "/lista_movies";
            openMain();
            main.findViewById(R.id.menuDos).performClick();
            shown(MovieFragment.class);
            Backend.waitUntil(() -> "La lista se encuentra vacía.".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            // Stopping in finally frees the port even when the wait times out.
            empty.stop(0);
        }
    }

    @Test
    public void movieOpensThePlayerAndSeriesItsEpisodesWhoseEpisodeOpensThePlayer() throws Exception {
        openMain();
        main.findViewById(R.id.menuDos).performClick();
        item(inner(item(shown(MovieFragment.class).recyclerView, 0), R.id.MovieRecyclerView), 1).performClick();
        Intent movie = shadowOf(app).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), movie.getComponent().getClassName());
        assertEquals("La Película Dos", movie.getStringExtra("titulo"));
        assertEquals(1, movie.getIntExtra("position", -1));

        main.findViewById(R.id.menuTres).performClick();
        // A series click opens a popup window listing its episodes instead of starting the player.
        item(inner(item(shown(SerieFragment.class).recyclerView, 0), R.id.channelRecyclerView3), 0).performClick();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertEquals("Serie Alfa", text(popup.getContentView(), R.id.seriesTitleTextView));
        RecyclerView episodes = popup.getContentView().findViewById(R.id.recycler_view);
        // Position 2 is the third episode.
        assertEquals("Episodio 3", text(item(episodes, 2), R.id.nameTextoSeries));
        item(episodes, 1).performClick();
        Intent player = shadowOf(app).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("Episodio 2", player.getStringExtra("titulo"));
        // A started episode is flagged esSerie, which the player's next-episode countdown relies
        // on.
        assertTrue(player.getBooleanExtra("esSerie", false));
        assertEquals(1, player.getIntExtra("position", -1));
        // The player's list becomes the season's 3 episodes.
        assertEquals(3, PlayerData.INSTANCE.getChannelList().size());
    }

    @Test
    public void onTvTheFirstRowFocusesItsSecondChannelAndRightStopsAtTheRowEnd() throws Exception {
        // Setting device_type to "tv" makes the app take its TV focus behaviour.
        app.getSharedPreferences("user_preferences", 0).edit().putString("device_type", "tv").commit();
        ApiUrls.VERSION_URL = ApiUrls.getBASE_URL() + "/sin_version"; // no update on offer: no overlay holds the focus
        openMain();
        RecyclerView rows = shown(TvFragment.class).recyclerView;
        RecyclerView first = inner(item(rows, 0), R.id.TVRecyclerView);
        // Polls, idling 200 ms each time, until the first row has scrolled so that item 1 is its
        // first visible item.
        Backend.waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return ((LinearLayoutManager) first.getLayoutManager()).findFirstVisibleItemPosition() == 1;
        });
        RecyclerView second = inner(item(rows, 1), R.id.TVRecyclerView);
        KeyEvent right = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT);
        // Item 1 is the row's end and item 0 its start.
        View last = item(second, 1), firstOfRow = item(second, 0);
        assertTrue(last.requestFocus());
        // At the row's end, Right is consumed (true), so focus stays put.
        assertTrue(last.dispatchKeyEvent(right));
        assertTrue(firstOfRow.requestFocus());
        // Anywhere else Right is not consumed, so ordinary focus search moves on.
        assertFalse(firstOfRow.dispatchKeyEvent(right));
    }
}
