package settings;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import com.dorridex.tv.Login;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import support.Backend;

/** Starts the stub backend and logs ana@stub.test in through the real Login screen. */
final class LoggedIn {
    static final String MAIL = "ana@stub.test";

    private LoggedIn() {
    }

    static void login() throws Exception {
        Backend.start();
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        login.emailField.setText(MAIL);
        login.passwordField.setText("clave123");
        login.loginButton.performClick();
        Backend.waitUntil(() -> "1".equals(RuntimeEnvironment.getApplication()
                .getSharedPreferences("preferenciasLogin", Context.MODE_PRIVATE).getString("isLogged", null)));
        shadowOf(login).getNextStartedActivity();
    }
}
