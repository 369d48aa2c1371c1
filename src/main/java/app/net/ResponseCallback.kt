package app.net

import android.util.Log
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

/**
 * Callback of requests whose answer is not used (21 the logout of SettingsOptionClickListener,
 * 22 the removal of an expired account's device): the outcome is only logged.
 */
class ResponseCallback(val kind: Int) : Callback {
    override fun onFailure(call: Call, e: IOException) {
        Log.e("ResponseCallback", "kind $kind: ${e.message}")
    }

    override fun onResponse(call: Call, response: Response) {
        Log.d("ResponseCallback", "kind $kind: HTTP ${response.code}")
        response.close()
    }
}
