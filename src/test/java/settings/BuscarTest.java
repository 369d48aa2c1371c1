/*
 * Opens the search screen for a list type, types queries into its text box and checks the result
 * count, the row texts and what a click on a row opens. search builds the activity and waits until
 * its items have arrived from the stub backend. type sets the query and idles the main looper
 * before counting. Channel rows start the player, protected channels only after a PIN dialog, and
 * series rows open an episodes popup. One test also drives the player with the found list to show
 * that the heart and next-channel follow the search results.
 */
package settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorridex.tv.AdapterBuscador.BuscarActivity;
import com.dorridex.tv.Channel;
import com.dorridex.tv.MainActivity;
import com.dorridex.tv.PlayerActivity;
import com.dorridex.tv.R;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import support.Backend;

/** Job 9: searching the current list by name and opening what was found. */
@RunWith(RobolectricTestRunner.class)
public class BuscarTest {

    @Before
    public void logIn() throws Exception {
        // Every test needs the stub's lists, so each logs in first.
        LoggedIn.login();
    }

    private static BuscarActivity search(Intent intent) throws Exception {
        BuscarActivity activity = Robolectric.buildActivity(BuscarActivity.class, intent).setup().get();
        // Items start empty; waiting for some to arrive keeps queries from running against an
        // empty list.
        Backend.waitUntil(() -> !activity.getItems().isEmpty());
        return activity;
    }

    /** Types the text and returns the first result row. */
    private static View type(BuscarActivity activity, String text, int expected) {
        ((EditText) activity.findViewById(R.id.et_buscar)).setText(text);
        // Runs pending main-thread work so the adapter reflects the new text before its count is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView results = activity.findViewById(R.id.recyclerBuscar);
        assertEquals(expected, results.getAdapter().getItemCount());
        // getChildAt gives null when no row is attached, so a caller expecting no results gets
        // null.
        return results.getChildAt(0);
    }

    @Test
    public void mainScreenSearchFindsChannelsAndOpensThemAfterThePinWhenProtected() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The main screen's search button opens the search for the TV list, passing tipo tv.
        main.findViewById(R.id.buscador).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals("tv", intent.getStringExtra("tipo"));
        BuscarActivity activity = search(intent);

        // A broad query first: 11 rows match canal.
        type(activity, "canal", 11);
        // Upper-case NOTIC still finds Noticias 24, so matching ignores case.
        View row = type(activity, "NOTIC", 1);
        assertEquals("Noticias 24", ((TextView) row.findViewById(R.id.tv_item)).getText().toString());
        row.performClick();
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        // The player gets the found channel's name as titulo.
        assertEquals("Noticias 24", player.getStringExtra("titulo"));

        // A protected channel opens a PIN dialog instead of the player.
        type(activity, "adultos", 1).performClick();
        EditText pin = ShadowDialog.getLatestDialog().findViewById(R.id.idEnterCode);
        // The code is checked as it is typed, with no button press; a wrong one gives a toast and
        // starts nothing.
        pin.setText("1234");
        assertEquals("Código incorrecto...", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // The right code starts the player at once.
        pin.setText("6969");
        assertEquals("Canal Adultos", shadowOf(activity).getNextStartedActivity().getStringExtra("titulo"));
    }

    @Test
    public void aFoundChannelPlaysWithTheFoundListSoHeartAndNextFollowIt() throws Exception {
        BuscarActivity activity = search(new Intent(RuntimeEnvironment.getApplication(), BuscarActivity.class).putExtra("tipo", "tv"));
        type(activity, "canal", 11);
        ((RecyclerView) activity.findViewById(R.id.recyclerBuscar)).getChildAt(1).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // position is 1, the clicked row's index within the results.
        assertEquals(1, intent.getIntExtra("position", -1));
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
        // Hearting in the player saves the second found channel, read back below from the
        // favoritos preferences as a JSON array.
        player.findViewById(R.id.favoritos_button).performClick();
        Channel[] saved = new Gson().fromJson(player.getSharedPreferences("favoritos", 0).getString("lista", "[]"), Channel[].class);
        assertEquals(activity.getResults().get(1).getName(), saved[0].getName());
        // Next channel moves to the third result, which shows the player was given the found list
        // and the position within it.
        player.findViewById(R.id.cambiar_canal_button).performClick();
        assertEquals(activity.getResults().get(2).getName(), player.getChannelList().get(player.getCurrentIndex()).getName());
    }

    @Test
    public void aFoundSeriesOpensItsEpisodesPopup() throws Exception {
        BuscarActivity activity = search(new Intent(RuntimeEnvironment.getApplication(), BuscarActivity.class).putExtra("tipo", "series"));
        // One series matches beta; clicking it opens a popup rather than starting an activity.
        type(activity, "beta", 1).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertEquals("Serie Beta", ((TextView) popup.getContentView().findViewById(R.id.seriesTitleTextView)).getText().toString());
        // The popup lists that series' two episodes.
        assertEquals(2, ((RecyclerView) popup.getContentView().findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        // volver closes the popup.
        popup.getContentView().findViewById(R.id.volver).performClick();
        assertFalse(popup.isShowing());
    }
}
