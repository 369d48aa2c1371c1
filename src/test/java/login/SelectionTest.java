/*
 * Checks the device-type screen. choose opens SelectionActivity and clicks one option. It then
 * confirms that the type landed in user_preferences, that the screen finishes, and which activity
 * started next, which depends on isLogged in preferenciasLogin. A third test installs a
 * hooking-tool package and expects both SelectionActivity and Login to close at once with the
 * matching toast.
 */
package login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;

import com.dorridex.tv.Login;
import com.dorridex.tv.MainActivity;
import com.dorridex.tv.R;
import com.dorridex.tv.SelectionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Job 2: the device-type screen stores the choice, then opens Login or, with a session, MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class SelectionTest {

    @Test
    public void tvWithoutSessionStoresTypeAndOpensLogin() {
        assertEquals(Login.class.getName(), choose(R.id.ll_tv, "tv"));
    }

    @Test
    public void phoneWithSessionStoresTypeAndOpensMain() {
        // commit writes synchronously, so the flag is stored before SelectionActivity is built.
        RuntimeEnvironment.getApplication().getSharedPreferences("preferenciasLogin", Context.MODE_PRIVATE)
                .edit().putString("isLogged", "1").commit();
        assertEquals(MainActivity.class.getName(), choose(R.id.ll_phone, "phone"));
    }

    /** The hooking-tool check closes the device-type and login screens too, with its toast. */
    @Test
    public void hookingToolClosesSelectionAndLogin() {
        PackageInfo tool = new PackageInfo();
        tool.packageName = "io.github.lsposed.manager";
        // Registers a package under that name with Robolectric's package manager, where the check
        // can find it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(tool);
        for (Class<? extends Activity> screen : java.util.List.of(SelectionActivity.class, Login.class)) {
            ShadowToast.reset();
            // The screen is already finishing once setup returns.
            assertTrue(Robolectric.buildActivity(screen).setup().get().isFinishing());
            assertTrue(ShadowToast.getTextOfLatestToast().startsWith("No permitido LSPosed"));
        }
    }

    private static String choose(int id, String type) {
        SelectionActivity selection = Robolectric.buildActivity(SelectionActivity.class).setup().get();
        selection.findViewById(id).performClick();
        SharedPreferences prefs = selection.getSharedPreferences("user_preferences", Context.MODE_PRIVATE);
        assertEquals(type, prefs.getString("device_type", null));
        assertTrue(selection.isFinishing());
        // The first started activity shows which screen came next.
        return shadowOf(selection).getNextStartedActivity().getComponent().getClassName();
    }
}
