/*
 * Drives the settings screen against the stub backend in portrait and landscape layouts, whose
 * views have different ids for the same actions. The tests seed the preferenciasUser preferences
 * before building the screen. They then check the account texts, the device-removal dialog fed
 * from the stub's active sessions, the phone or TV choice stored in user_preferences, and the
 * logout flow. open clicks a view and waits for a new dialog to be showing, because the device
 * list arrives from the network on another thread. The portrait display and layout-choice tests
 * start no stub.
 */
package settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.core.ApiUrls;

import com.dorridex.tv.Login;
import com.dorridex.tv.MainActivity;
import com.dorridex.tv.R;
import com.dorridex.tv.SettingsActivity;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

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

/** Job 8: the settings screen in both orientations against the stub backend. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private static String text(SettingsActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static SettingsActivity settings() {
        // setup runs the screen through create, start and resume, so it has read the preferences
        // before the test looks.
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    /** Clicks the view and waits for the dialog it opens (the stub answers on another thread). */
    private static AlertDialog open(SettingsActivity activity, int id) throws Exception {
        // Keeps the dialog shown before the click, so an older dialog cannot satisfy the wait.
        Dialog before = ShadowDialog.getLatestDialog();
        activity.findViewById(id).performClick();
        Backend.waitUntil(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeShowsTheAccountAndRemovesThePickedDeviceOnTheStub() throws Exception {
        LoggedIn.login();
        // The expiry is stored as year-month-day then time; the screen shows it as day/month/year
        // with the same time.
        prefs("preferenciasUser").edit().putString("expiracion_cuenta", "2099-12-31 23:59:59").apply();
        SettingsActivity activity = settings();
        assertEquals(LoggedIn.MAIL, text(activity, R.id.correo_usuario));
        // Backend.start set the ANDROID_ID to DEVICE_ID, and the screen shows that id.
        assertEquals(Backend.DEVICE_ID, text(activity, R.id.tv_id_dispositivo));
        assertEquals("31/12/2099 23:59:59", text(activity, R.id.tv_fecha_vencimiento));

        AlertDialog devices = open(activity, R.id.btn_eliminar_dispo);
        // The stub has two active sessions for this mail; each row is a device id followed by its
        // model in brackets.
        assertEquals(2, devices.getListView().getCount());
        assertEquals("a1b2c3d4e5f60718 (Sony BRAVIA 4K)", devices.getListView().getItemAtPosition(0));
        // Checks the first row, the other device, and confirms; removal reaches the stub on
        // another thread, so the test waits for its toast.
        devices.getListView().setItemChecked(0, true);
        devices.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Backend.waitUntil(() -> "Dispositivo removido. Cierra sesión para ingresar en él nuevamente".equals(ShadowToast.getTextOfLatestToast()));

        // The stub now holds only this device.
        devices = open(activity, R.id.btn_eliminar_dispo);
        // Reopening reads the list again from the stub, which now has one row, starting with this
        // device's id.
        assertEquals(1, devices.getListView().getCount());
        assertTrue(((String) devices.getListView().getItemAtPosition(0)).startsWith(Backend.DEVICE_ID));
    }

    @Test
    public void deviceListErrorsAreShown() throws Exception {
        Backend.start();
        // An unknown mail has no sessions on the stub, so the button gives a toast instead of a
        // dialog.
        prefs("preferenciasUser").edit().putString("Email", "nadie@stub.test").apply();
        SettingsActivity activity = settings();
        activity.findViewById(R.id.borrardispositivos).performClick();
        Backend.waitUntil(() -> "No se encontraron sesiones activas.".equals(ShadowToast.getTextOfLatestToast()));

        prefs("preferenciasUser").edit().putString("Email", LoggedIn.MAIL).apply();
        // A new screen picks up the changed mail.
        activity = settings();
        AlertDialog devices = open(activity, R.id.borrardispositivos);
        devices.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming with nothing checked gives its toast after a plain idle, with no network
        // wait.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("No se seleccionó ningún dispositivo.", ShadowToast.getTextOfLatestToast());

        // With the stub stopped the fetch fails, and its error follows the fixed prefix in the
        // toast.
        StubBackend.stop();
        activity.findViewById(R.id.borrardispositivos).performClick();
        Backend.waitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Error obteniendo sesiones activas: "));
    }

    @Test
    public void portraitShowsExpiryPlanAndVersionOrTheRawExpiry() {
        prefs("preferenciasUser").edit().putString("expiracion_cuenta", "2099-06-30 12:00:00").putString("plan", "PREMIUM").apply();
        SettingsActivity activity = settings();
        assertEquals("30/06/2099 12:00:00", text(activity, R.id.fechaVencimiento));
        // The plan shows with only its first letter upper-case: PREMIUM gives Premium.
        assertEquals("Premium", text(activity, R.id.plan));
        assertEquals("Version 1.0", text(activity, R.id.textInputVersion));

        prefs("preferenciasUser").edit().putString("expiracion_cuenta", "30-06-2099").putString("plan", "demos").apply();
        activity = settings();
        // An expiry that does not fit the stored pattern is shown as it is.
        assertEquals("30-06-2099", text(activity, R.id.fechaVencimiento));
        // demos gives Demo, so the shown plan is not just the stored value re-cased.
        assertEquals("Demo", text(activity, R.id.plan));
    }

    @Test
    public void switchingToPhoneOrTvStoresItAndRestartsTheMainScreen() {
        SettingsActivity activity = settings();
        activity.findViewById(R.id.modotvphone).performClick();
        // Portrait opens the choice from modotvphone; the dialog's phone button stores phone at
        // once.
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonPhone).performClick();
        assertEquals("phone", prefs("user_preferences").getString("device_type", null));
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The main screen is restarted with CLEAR_TOP, and settings finishes.
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(activity.isFinishing());

        // Qualifiers change before the next screen is built, so it inflates the landscape layout,
        // where the same choice sits behind btn_selec_diseño.
        RuntimeEnvironment.setQualifiers("land");
        activity = settings();
        activity.findViewById(R.id.btn_selec_diseño).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.buttonTv).performClick();
        assertEquals("tv", prefs("user_preferences").getString("device_type", null));
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Choosing also dismisses the dialog.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void logoutTellsTheStubClearsTheSessionAndOpensLogin() throws Exception {
        LoggedIn.login();
        // Clears the stub's request log so the wait further down only matches this logout's
        // request.
        StubBackend.log.clear();
        SettingsActivity activity = settings();
        activity.findViewById(R.id.salir).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Cancelling closes the dialog and leaves isLogged at 1.
        dialog.findViewById(R.id.btnCancelar).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("1", prefs("preferenciasLogin").getString("isLogged", null));

        activity.findViewById(R.id.salir).performClick();
        // Confirming sets isLogged to 0 and removes the stored mail, and Login opens with
        // CLEAR_TASK.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnSalir).performClick();
        assertEquals("0", prefs("preferenciasLogin").getString("isLogged", null));
        assertFalse(prefs("preferenciasUser").contains("Email"));
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(Login.class.getName(), login.getComponent().getClassName());
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);

        // The stub call runs off the main thread, so the test waits for it in the log, then asks
        // the stub's sessions endpoint directly for the mail's sessions, which must no longer hold
        // this device.
        Backend.waitUntil(() -> StubBackend.log.stream().anyMatch(r -> r.startsWith("POST /cerrar_devices")));
        String sessions = new OkHttpClient().newCall(new Request.Builder().url(ApiUrls.SESSIONES_ACTIVAS)
                .post(new FormBody.Builder().add("correo", LoggedIn.MAIL).build()).build()).execute().body().string();
        assertFalse(sessions, sessions.contains(Backend.DEVICE_ID));
    }
}
