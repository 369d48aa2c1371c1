/*
 * Drives MainActivity under Robolectric against the stub backend that setUp starts, and checks
 * what the account checks leave behind. It looks at the days-left label, at the plan and expiry
 * stored in "preferenciasUser", at the "isLogged" flag in "preferenciasLogin" and at the Login
 * screen that a logout opens. Each test builds the activity from the intent that Backend.login
 * returns and polls with Backend.waitUntil, because answers arrive off the main thread. The timed
 * checks are counted through MainScreenTest.requests over the stub's request log, and virtual
 * minutes pass by idling the main looper.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import app.core.ApiUrls;

import com.dorridex.tv.Login;
import com.dorridex.tv.MainActivity;
import com.dorridex.tv.R;

import java.time.Duration;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import support.Backend;

/** Job 5: the account checks MainActivity (Verificaciones) runs on resume and then every 25 and 60 minutes. */
@RunWith(RobolectricTestRunner.class)
public class AccountChecksTest {
    private Application app;
    /**
     * The tests read both stores back to see what the checks wrote. Both are opened by name with
     * mode 0, which is MODE_PRIVATE.
     */
    private SharedPreferences user;
    private SharedPreferences session;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Backend.start();
        user = app.getSharedPreferences("preferenciasUser", 0);
        session = app.getSharedPreferences("preferenciasLogin", 0);
    }

    /**
     * Writes ANDROID_ID into Robolectric's secure settings, so the next checks present another
     * device id to the stub than the one the session was opened with.
     */
    private void deviceId(String id) {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, id);
    }

    @Test
    public void activeAccountShowsDaysLeftStoresPlanAndExpiryAndIsCheckedAgainLater() throws Exception {
        // setup() runs create, start and resume, so the check that runs on resume starts here.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, Backend.login("ana@stub.test")).setup().get();
        TextView left = main.findViewById(R.id.textViewVencimiento);
        Backend.waitUntil(() -> left.getText().toString().startsWith("Dias restantes"));
        assertEquals("Dias restantes: " + user.getString("dias_restantes", ""), left.getText().toString());
        // Only a far-future expiry such as the one asserted below yields more than 25000 days
        // left.
        assertTrue(Integer.parseInt(user.getString("dias_restantes", "")) > 25000);
        assertEquals("Premium", user.getString("plan", ""));
        assertEquals("2099-12-31 23:59:59", user.getString("expiracion_cuenta", ""));

        // These counts are taken after the resume check, so the increments below come from the
        // timed checks alone.
        int devices = MainScreenTest.requests("/verify_device"), dates = MainScreenTest.requests("/verify_date");
        // After 25 virtual minutes the device check has fired once more and the date check not at
        // all.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(25));
        Backend.waitUntil(() -> MainScreenTest.requests("/verify_device") == devices + 1);
        assertEquals(dates, MainScreenTest.requests("/verify_date"));
        // Another 35 minutes makes 60 in all: the date check fires once, and the device check
        // fires for the second time, at minutes 25 and 50, giving devices + 2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(35));
        Backend.waitUntil(() -> MainScreenTest.requests("/verify_date") == dates + 1
                && MainScreenTest.requests("/verify_device") == devices + 2);
        // Passing both timed checks leaves the session logged in.
        assertEquals("1", session.getString("isLogged", ""));
    }

    /** Opens the main screen with the stored session and expects it to log out to Login. */
    private void loggedOut(Intent mainIntent, String toast) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, mainIntent).setup().get();
        // A logout finishes the activity, so waiting on isFinishing follows the network answer
        // without a fixed delay.
        Backend.waitUntil(main::isFinishing);
        assertEquals(Login.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(ShadowToast.showedToast(toast));
        assertEquals("0", session.getString("isLogged", ""));
        // Logging out removes the Email entry rather than blanking it.
        assertNull(user.getString("Email", null));
    }

    @Test
    public void deactivatedDeviceAndExpiredAccountAreLoggedOut() throws Exception {
        // This device is no longer on the account.
        Intent main = Backend.login("ana@stub.test");
        // The intent was made under the login device id; only now does the id change, so the
        // checks see a device that the account no longer holds.
        deviceId("otro-dispositivo");
        loggedOut(main, "Se cerró la sesión de este dispositivo.");
        Backend.waitUntil(() -> ShadowToast.showedToast("Error al obtener canales")); // the stub refuses the list too

        // vencido's own device, whose account expired after its login (the stub refuses an expired login).
        deviceId(Backend.DEVICE_ID);
        // Logs in as the active account because the stub refuses an expired login, then switches
        // the stored Email to the expired one.
        main = Backend.login("ana@stub.test");
        user.edit().putString("Email", "vencido@stub.test").commit();
        // The device id now matches the expired account's own device, so it is the expiry, not the
        // device, that triggers the logout.
        deviceId("vencido-dev-1");
        loggedOut(main, "!Tu cuenta ha expirado. Por favor, contactese con su proveedor¡");
        // Asks the stub directly over OkHttp for the expired account's active sessions, outside
        // the app.
        Request sessions = new Request.Builder().url(ApiUrls.SESSIONES_ACTIVAS)
                .post(new FormBody.Builder().add("correo", "vencido@stub.test").build()).build();
        OkHttpClient client = new OkHttpClient();
        // The expiry logout also sends one remove_device request, after which the sessions answer
        // no longer lists the device.
        Backend.waitUntil(() -> MainScreenTest.requests("/remove_device") == 1);
        assertFalse(client.newCall(sessions).execute().body().string().contains("vencido-dev-1"));
    }

    @Test
    public void blockedAccountGetsTheBlockingOverlay() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, Backend.login("bloqueado@stub.test")).setup().get();
        // With the update overlay too (the stub offers a newer version): each keeps the focus on its own view.
        Backend.waitUntil(() -> main.findViewById(R.id.txtMensaje) != null && main.findViewById(R.id.btnActualizar) != null);
        TextView message = main.findViewById(R.id.txtMensaje);
        assertEquals("🚫 bloqueado@stub.test\nTu cuenta ha sido bloqueada.\nContacta a tu proveedor para más información.",
                message.getText().toString());
        // The message's parent is the overlay. The touch must be consumed (dispatch returns true),
        // so views beneath it get nothing.
        View overlay = (View) message.getParent();
        long now = SystemClock.uptimeMillis();
        assertTrue(overlay.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0)));
        // A blocked account stays logged in, and only the overlay stops its use.
        assertEquals("1", session.getString("isLogged", ""));
    }
}
