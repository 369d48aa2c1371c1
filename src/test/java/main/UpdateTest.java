/*
 * Opens MainActivity while the stub offers a newer version and follows the update overlay from its
 * focused button through the download to the install intent. The controller is kept so the test
 * can pause and resume the activity, as on returning from the installer, and then check that the
 * overlay has gone.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorridex.tv.MainActivity;
import com.dorridex.tv.R;

import java.io.File;
import java.util.zip.ZipFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import support.Backend;

/** Job 6: a newer version on the server (the stub's versionCode 2, the manifest's 1). */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    @Test
    public void newerVersionShowsTheOverlayWhoseButtonDownloadsAndHandsOnTheApk() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Backend.start();
        ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class, Backend.login("ana@stub.test")).setup();
        MainActivity main = controller.get();
        Backend.waitUntil(() -> main.findViewById(R.id.btnActualizar) != null);
        Button update = main.findViewById(R.id.btnActualizar);
        // The button takes focus as the overlay appears, so a D-pad user lands on it.
        assertTrue(update.isFocused());

        update.performClick();
        // The button hides at once on click, before the download finishes.
        assertEquals(View.GONE, update.getVisibility());
        // peek leaves the intent queued, so getNextStartedActivity takes it on the next line.
        Backend.waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The URI names the downloaded file in the app's external files (FileProvider "updates").
        try (ZipFile apk = new ZipFile(new File(app.getExternalFilesDir(null), install.getData().getLastPathSegment()))) {
            // The downloaded file opens as a zip and holds version.json, so the whole package
            // arrived.
            assertNotNull(apk.getEntry("version.json"));
        }
        // After the download the progress bar stands at 100 and its label says so.
        assertEquals(100, ((ProgressBar) main.findViewById(R.id.progresoUpdate)).getProgress());
        assertEquals("Descargando... 100%", ((TextView) main.findViewById(R.id.txtProgresoUpdate)).getText().toString());

        // Back from the installer, the overlay is gone.
        controller.pause().resume();
        assertNull(main.findViewById(R.id.btnActualizar));
    }
}
