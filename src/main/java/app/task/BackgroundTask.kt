package app.task

import app.core.ApiUrls
import app.ui.UpdateDialogRunnable
import app.ui.UpdateResultRunnable
import com.dorridex.tv.MainActivity
import org.json.JSONException
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL

/**
 * Work run on its own thread. Kind 18: update check for MainActivity. The server's newest
 * version ({"versionCode", "versionName", "url"}) is compared with the installed versionCode; a
 * newer one shows the blocking update overlay, otherwise the outcome is only logged.
 */
class BackgroundTask(val kind: Int, val target: Any) : Runnable {
    override fun run() {
        when (kind) {
            18 -> {
                val activity = target as MainActivity
                try {
                    val connection = URL(ApiUrls.VERSION_URL).openConnection() as HttpURLConnection
                    connection.connectTimeout = 15000
                    connection.readTimeout = 15000
                    if (connection.responseCode != HttpURLConnection.HTTP_OK) {
                        activity.runOnUiThread(UpdateResultRunnable(1))
                        return
                    }
                    val json = JSONObject(connection.inputStream.bufferedReader().use { it.readText() })
                    if (json.getInt("versionCode") > activity.versionCode) {
                        // Action 0 reposts itself on the UI thread to build the overlay.
                        UpdateDialogRunnable(activity, json.getString("url"), 0).run()
                    } else {
                        activity.runOnUiThread(UpdateResultRunnable(0))
                    }
                } catch (e: JSONException) {
                    activity.runOnUiThread(UpdateResultRunnable(1))
                } catch (e: Exception) {
                    activity.runOnUiThread(UpdateResultRunnable(2))
                }
            }
        }
    }
}
