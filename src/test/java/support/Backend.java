package support;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import app.core.ApiUrls;
import com.dorridex.tv.Login;
import com.dorridex.tv.MainActivity;
import stubs.backend.StubBackend;

/** Starts the stub backend in-process on a free port and points the app at it. */
public final class Backend {
    public static final String DEVICE_ID = "0123456789abcdef";

    private Backend() {
    }

    public static int start() throws Exception {
        int port = StubBackend.start(0, "stubs/backend.json");
        ApiUrls.INSTANCE.setBASE_URL("http://127.0.0.1:" + port);
        // The player checks certificates: the JVM's default trust holds the stub's self-signed one.
        System.setProperty("javax.net.ssl.trustStore", String.valueOf(StubBackend.keyStore));
        System.setProperty("javax.net.ssl.trustStorePassword", "stubpass");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, DEVICE_ID);
        return port;
    }

    /** Logs in through the real Login screen (password clave123) and returns the MainActivity it opens. */
    public static Intent login(String mail) throws Exception {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        login.emailField.setText(mail);
        login.passwordField.setText("clave123");
        login.loginButton.performClick();
        waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent next = shadowOf(login).getNextStartedActivity();
        if (!MainActivity.class.getName().equals(next.getComponent().getClassName())) throw new AssertionError(next);
        return next;
    }

    /** Runs the main looper until the condition holds (network answers arrive on other threads). */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
