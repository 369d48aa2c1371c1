/*
 * Sends one request to the given URL and returns the Location header of a reply with status 300 to
 * 308. Any other status, a missing header or an IOException gives null. The call runs on the IO
 * dispatcher.
 */
package app.ui

import java.io.IOException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import okhttp3.OkHttpClient
import okhttp3.Request

suspend fun resolveRedirect(location: String): String? = withContext(Dispatchers.IO) {
    // Redirect following is off, so execute returns the 3xx reply itself rather than its target.
    val client = OkHttpClient.Builder()
        .followRedirects(false)
        .followSslRedirects(false)
        .build()

    val request = Request.Builder()
        .url(location)
        .build()

    try {
        client.newCall(request).execute().use { response ->
            if (response.code in 300..308)
                response.header("Location")
            else
                null
        }
    } catch (e: IOException) {
        e.printStackTrace()
        null
    }
}
