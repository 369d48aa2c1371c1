package support;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;

import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import app.core.ApiUrls;
import stubs.backend.StubBackend;

/** Starts the stub backend in-process on a free port and points the app at it. */
public final class Backend {
    public static final String DEVICE_ID = "0123456789abcdef";

    private Backend() {
    }

    public static int start() throws Exception {
        int port = StubBackend.start(0, "stubs/backend.json");
        ApiUrls.INSTANCE.setBASE_URL("http://127.0.0.1:" + port);
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, DEVICE_ID);
        return port;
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
