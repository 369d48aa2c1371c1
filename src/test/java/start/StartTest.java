/*
 * Builds the launcher splash as the system would and follows it to the next screen, printing each
 * screen's class and visible texts to standard output. The first test starts the stub, checks the
 * version text and waits for the progress value to reach 100. It then advances the main looper's
 * clock and expects SelectionActivity to be started and the splash to be finishing. The second
 * installs a package bearing a hooking tool's installer name and expects the splash to finish
 * during setup with a refusal toast.
 */
package start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorridex.tv.R;
import com.dorridex.tv.SelectionActivity;
import com.dorridex.tv.activitysplash;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import support.Backend;

/**
 * Job 1: the launcher activity as the host starts it. Also the README's start command: it prints
 * the screens it reaches.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashShowsVersionFillsBarThenOpensDeviceTypeScreen() throws Exception {
        Backend.start();
        activitysplash splash = Robolectric.buildActivity(activitysplash.class).setup().get();
        print("Screen", splash);
        assertEquals("Version 1.0", ((TextView) splash.findViewById(R.id.splashtext2)).getText().toString());

        // Polls progressValue, idling the looper between checks, until it reaches at least 100.
        Backend.waitUntil(() -> splash.progressValue >= 100);
        // Moves the looper's clock on four seconds so work posted with a delay runs before the
        // started intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(100, ((ProgressBar) splash.findViewById(R.id.progressBar_loading)).getProgress());
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(SelectionActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // The next screen is built from the very intent the splash started.
        SelectionActivity selection = Robolectric.buildActivity(SelectionActivity.class, next).setup().get();
        print("Next screen", selection);
    }

    @Test
    public void hookingToolClosesTheSplashWithItsToast() {
        PackageInfo tool = new PackageInfo();
        tool.packageName = "de.robv.android.xposed.installer";
        // Only the package's presence is faked, by its name.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(tool);

        ActivityController<activitysplash> controller = Robolectric.buildActivity(activitysplash.class).setup();
        // The check runs during setup: the activity is already finishing when setup returns.
        assertTrue(controller.get().isFinishing());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("No permitido"));
    }

    private static void print(String what, android.app.Activity activity) {
        StringBuilder texts = new StringBuilder();
        collect(activity.getWindow().getDecorView(), texts);
        // Prints the label, the activity's simple class name, then each non-empty text prefixed by
        // a spaced bar.
        System.out.println(what + ": " + activity.getClass().getSimpleName() + texts);
    }

    private static void collect(View view, StringBuilder texts) {
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(" | ").append(((TextView) view).getText());
        }
        // Walks depth-first, children in index order, so texts print in view-tree order.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
