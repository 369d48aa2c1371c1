package app.core;

import android.content.Context;
import android.content.pm.PackageManager;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.io.File;

/**
 * The hooking-tool check every screen runs, and the app's one Volley request queue.
 */
public final class AppServices {

    // Installed packages of well-known hooking frameworks, and the name each is reported by.
    private static final String[][] HOOK_PACKAGES = {
            {"de.robv.android.xposed.installer", "Xposed"},
            {"org.meowcat.edxposed.manager", "EdXposed"},
            {"io.github.lsposed.manager", "LSPosed"},
            {"org.lsposed.manager", "LSPosed"},
            {"com.saurik.substrate", "Substrate"}
    };

    // Files the Frida server leaves on a device.
    private static final String[] FRIDA_FILES = {
            "/data/local/tmp/frida-server",
            "/data/local/tmp/re.frida.server"
    };

    private static RequestQueue queue;

    /** Name of a hooking or tampering tool found on the device, or null when none is found. */
    public static String findHookingTool(Context context) {
        PackageManager packageManager = context.getPackageManager();
        for (String[] hook : HOOK_PACKAGES) {
            try {
                packageManager.getPackageInfo(hook[0], 0);
                return hook[1];
            } catch (PackageManager.NameNotFoundException e) {
                // Not installed.
            }
        }
        for (String path : FRIDA_FILES) {
            if (new File(path).exists()) {
                return "Frida";
            }
        }
        return null;
    }

    /** The app's one request queue, built once on the application context. */
    public static synchronized RequestQueue requestQueue(Context context) {
        if (queue == null) {
            queue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return queue;
    }
}
