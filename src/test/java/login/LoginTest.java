/*
 * Drives the Login screen under Robolectric, mostly against the backend started by Backend.start.
 * Each outcome is checked by its toast, the stored preferences, the started activity or the
 * backend's request log. Answers that backend does not give come from a loopback HttpServer, which
 * serves per path whatever code and body the test last put in replies. oddServer points ApiUrls at
 * that server; expect sets one answer, triggers the login or the dialog, and waits for the toast.
 * Network replies arrive off the main thread, so any check that depends on them goes through
 * Backend.waitUntil.
 */
package login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.dorridex.tv.Login;
import com.dorridex.tv.MainActivity;
import com.dorridex.tv.R;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.core.ApiUrls;
import stubs.backend.StubBackend;
import support.Backend;

/** Job 3: Login against the stub backend, one test per outcome branch. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * Static and concurrent because the server's handler thread reads it while the test thread
     * writes it; entries persist across expect calls and across tests.
     */
    private static final Map<String, String[]> replies = new ConcurrentHashMap<>();
    private HttpServer odd;

    @After
    public void stopOdd() {
        // Frees the port even when a test fails halfway; tests that never call oddServer leave the
        // field null.
        if (odd != null) odd.stop(0);
    }

    @Test
    public void fieldErrorsStopTheRequest() throws Exception {
        Backend.start();
        // Cleared so that only this test's requests are in the log.
        StubBackend.log.clear();
        Login login = open();
        // An empty mail, a blank password and a three-character password each fail validation with
        // their own error.
        submit(login, "", "clave123");
        assertEquals(login.getString(R.string.email_error), login.emailField.getError().toString());
        submit(login, "ana@stub.test", "  ");
        assertEquals(login.getString(R.string.password_error), login.passwordField.getError().toString());
        submit(login, "ana@stub.test", "abc");
        assertEquals(login.getString(R.string.password_error_less_than), login.passwordField.getError().toString());
        // Gives any delayed request a second to reach the backend before checking that no login
        // was posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(StubBackend.log.stream().noneMatch(r -> r.startsWith("POST /login")));
    }

    /** success_login stores the session and opens MainActivity; the next start fills in the mail and gets dispositivo_activo. */
    @Test
    public void goodLoginStoresSessionAndOpensMain() throws Exception {
        Backend.start();
        Login login = open();
        submit(login, "ana@stub.test", "clave123");
        assertOpensMain(login);
        assertTrue(ShadowToast.showedToast("¡Bienvenido a Stream Plus!"));
        SharedPreferences user = login.getSharedPreferences("preferenciasUser", Context.MODE_PRIVATE);
        assertEquals("ana@stub.test", user.getString("Email", null));
        assertEquals("tv_full", user.getString("lista_tv", null));
        assertEquals("movies_all", user.getString("movies_tv", null));
        assertEquals("series_all", user.getString("series_tv", null));
        assertEquals("dorridex-stub-iv-key-0001", user.getString("encrypted_IV", null));
        assertEquals("dorridex-stub-iv2-vector-0002", user.getString("encrypted_IV2", null));
        assertEquals("1", login.getSharedPreferences("preferenciasLogin", Context.MODE_PRIVATE).getString("isLogged", null));

        // A fresh Login reads the stored mail back into the field, and the repeated login gets the
        // returning-user toast instead of the first-time one.
        Login again = open();
        assertEquals("ana@stub.test", again.emailField.getText().toString());
        submit(again, again.emailField.getText().toString(), "clave123");
        assertOpensMain(again);
        assertTrue(ShadowToast.showedToast("¡Gracias por volver te extrañamos!"));
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        Backend.start();
        Login login = open();
        submit(login, "ana@stub.test", "clave999");
        // The refusal arrives on a network thread, so the test polls for the toast; the activity
        // stays open.
        Backend.waitUntil(() -> ShadowToast.showedToast("Usuario o contraseña inválida."));
        assertFalse(login.isFinishing());
    }

    @Test
    public void expiredAccountIsRefused() throws Exception {
        Backend.start();
        Login login = open();
        submit(login, "vencido@stub.test", "clave123");
        Backend.waitUntil(() -> ShadowToast.showedToast("Cuenta expirada comunicarse con su proveedor..."));
        // An expired account leaves isLogged at "0" and starts no activity.
        assertEquals("0", login.getSharedPreferences("preferenciasLogin", Context.MODE_PRIVATE).getString("isLogged", null));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    /** dispositivos_superados lists the three sessions; removing one lets the next login through. */
    @Test
    public void fourthDevicePicksASessionToRemove() throws Exception {
        Backend.start();
        Login login = open();
        submit(login, "lleno@stub.test", "clave123");
        AlertDialog dialog = awaitDialog();
        assertTrue(ShadowToast.showedToast("Límite de dispositivos alcanzado. Cargando sesiones activas..."));
        ListView list = dialog.getListView();
        // Each entry reads "id (name)"; index 1 is the second of the three sessions.
        assertEquals("lleno-dev-2 (Samsung Galaxy A54)", list.getAdapter().getItem(1));
        assertEquals(3, list.getCount());

        // Confirming with nothing checked only shows a toast.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowToast.showedToast("No se seleccionó ningún dispositivo."));

        // AlertDialog buttons dismiss the dialog, so it is shown again before an item is checked.
        dialog.show();
        list.setItemChecked(1, true);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Backend.waitUntil(() -> ShadowToast.showedToast("Dispositivo eliminado. Inicia sesión nuevamente."));
        // The removal must reach the backend as a POST before the same account logs in again and
        // gets through.
        assertTrue(StubBackend.log.stream().anyMatch(r -> r.startsWith("POST /eliminar_devices")));

        submit(login, "lleno@stub.test", "clave123");
        assertOpensMain(login);
    }

    /** Login answers that are not a usable {"response": ...}: each shows its own message. */
    @Test
    public void oddLoginRepliesAreReported() throws Exception {
        // All replies in this test come from the loopback server, and every case is sent from the
        // same Login instance.
        Login login = oddServer();
        expect(login, "/login", 500, "{}", "Error del servidor (código 500).");
        expect(login, "/login", 200, "<!DOCTYPE html><html></html>", "El servidor envió una respuesta no válida (HTML).");
        expect(login, "/login", 200, "{\"message\":\"success_login\"}", "Respuesta del servidor incompleta.");
        // A body that is neither JSON nor HTML; only the message prefix is compared, because
        // expect matches with startsWith.
        expect(login, "/login", 200, "Service Unavailable", "Error al procesar la respuesta: ");
        expect(login, "/login", 200, "{\"response\":{\"message\":\"error_servidor\",\"detail\":\"sin base\"}}", "Error: sin base");
        // With the server stopped the request cannot connect; a null body keeps the old reply, so
        // code 0 is not used.
        odd.stop(0);
        expect(login, "/login", 0, null, "Error de conexión: ");
        assertFalse(login.isFinishing());
    }

    /** Active-sessions and removal answers that fail: each shows its own message. */
    @Test
    public void oddSessionAndRemovalRepliesAreReported() throws Exception {
        Login login = oddServer();
        // Every login now reaches the device-limit branch, so each case below varies only the
        // session-list reply.
        replies.put("/login", new String[] {"200", "{\"response\":{\"message\":\"dispositivos_superados\"}}"});
        // Code -1 makes the handler close the exchange without answering.
        expect(login, "/sesiones_activas", -1, "", "Error de conexión: ");
        expect(login, "/sesiones_activas", 500, "", "Error al validar suscripción. Intenta más tarde.");
        expect(login, "/sesiones_activas", 200, "<html></html>", "Tu suscripción no está activa o tus dispositivos están llenos.");
        expect(login, "/sesiones_activas", 200, "[]", "No se encontró información del usuario.");
        // An empty object and an empty array lead to different messages.
        expect(login, "/sesiones_activas", 200, "{}", "No eres un usuario registrado. Regístrate en nuestra página web");

        // A one-session list with the numbered keys the dialog reads, shown as "d1 (TV)".
        replies.put("/sesiones_activas", new String[] {"200", "[{\"id_dispositivo1\":\"d1\",\"device_name1\":\"TV\"}]"});
        submit(login, "x@stub.test", "clave123");
        AlertDialog dialog = awaitDialog();
        assertEquals("d1 (TV)", dialog.getListView().getAdapter().getItem(0));
        dialog.getListView().setItemChecked(0, true);
        // For each removal answer, expect shows the dialog again and presses its positive button.
        expect(dialog, "/eliminar_devices", 404, "{}", "Error del servidor al eliminar dispositivo (código 404).");
        odd.stop(0);
        expect(dialog, "/eliminar_devices", 0, null, "Error al eliminar dispositivo: ");
    }

    @Test
    public void eyeTogglesPasswordVisibility() throws Exception {
        Backend.start();
        Login login = open();
        login.passwordToggle.performClick();
        // 145 is TYPE_CLASS_TEXT (1) plus TYPE_TEXT_VARIATION_VISIBLE_PASSWORD (144), so the
        // password is visible.
        assertEquals(145, login.passwordField.getInputType());
        assertEquals(R.drawable.pw_ojo, shadowOf(login.passwordToggle.getDrawable()).getCreatedFromResId());
        login.passwordToggle.performClick();
        // 129 is TYPE_CLASS_TEXT (1) plus TYPE_TEXT_VARIATION_PASSWORD (128), so the password is
        // masked again.
        assertEquals(129, login.passwordField.getInputType());
        assertEquals(R.drawable.pw_ocultar, shadowOf(login.passwordToggle.getDrawable()).getCreatedFromResId());
    }

    /** Back once warns; a second Back within 2 s leaves, after 2 s it only warns again. */
    @Test
    public void backTwiceLeaves() throws Exception {
        Backend.start();
        Login login = open();
        login.onBackPressed();
        assertEquals("Presione nuevamente para salir de la app", ShadowToast.getTextOfLatestToast());
        // 2100 ms goes past the 2 s window, so the next Back only warns again and the one after it
        // leaves.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        login.onBackPressed();
        assertFalse(login.isFinishing());
        login.onBackPressed();
        assertTrue(login.isFinishing());
    }

    private static Login open() {
        // setup runs create, start, resume and visible, so the views are ready to use.
        return Robolectric.buildActivity(Login.class).setup().get();
    }

    private static void submit(Login login, String mail, String password) {
        login.emailField.setText(mail);
        login.passwordField.setText(password);
        login.loginButton.performClick();
    }

    private static void assertOpensMain(Login login) throws InterruptedException {
        // Finishing signals that the login went through, and the started intent must then name
        // MainActivity.
        Backend.waitUntil(login::isFinishing);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    private static AlertDialog awaitDialog() throws InterruptedException {
        // Waits until the latest dialog is a showing AlertDialog, since the dialog is built only
        // after a network reply.
        Backend.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** A tiny server whose answer per path the test sets (code -1: hang up); the app is pointed at it. */
    private Login oddServer() throws Exception {
        Backend.start();
        // Port 0 lets the system pick a free port, which is read back below to build the base URL.
        odd = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        odd.createContext("/", ex -> {
            String[] reply = replies.get(ex.getRequestURI().getPath());
            if (reply[0].equals("-1")) {
                ex.close();
                return;
            }
            byte[] body = reply[1].getBytes(StandardCharsets.UTF_8);
            // A length of 0, as for an empty body, makes HttpServer send a chunked reply with no
            // content.
            ex.sendResponseHeaders(Integer.parseInt(reply[0]), body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        odd.start();
        // ApiUrls is a Kotlin object, reached from Java through INSTANCE; the new base URL holds
        // until it is set again.
        ApiUrls.INSTANCE.setBASE_URL("http://127.0.0.1:" + odd.getAddress().getPort());
        return open();
    }

    /** Sets the path's answer, sends the login (or confirms the dialog) and waits for the toast. */
    private static void expect(Object from, String path, int code, String body, String toast) throws Exception {
        // A null body leaves the path's earlier answer in place, which is how the stopped-server
        // cases reuse it.
        if (body != null) replies.put(path, new String[] {String.valueOf(code), body});
        // Cleared so that a toast from an earlier case cannot satisfy this wait.
        ShadowToast.reset();
        if (from instanceof Login) submit((Login) from, "x@stub.test", "clave123");
        else {
            ((AlertDialog) from).show();
            ((AlertDialog) from).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        // A prefix match, so messages that end in variable text still match.
        Backend.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith(toast));
    }
}
