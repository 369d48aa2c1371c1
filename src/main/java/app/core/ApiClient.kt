/*
 * Every call ends in post, which turns name-value pairs into a form body and enqueues the request
 * on the given OkHttpClient, so the answer reaches the callback on OkHttp's own thread rather than
 * the UI thread. The three list checks go through verifyList, which reads the stored mail, the
 * stored list name and the device's ANDROID_ID before posting.
 */
package app.core

import android.app.Activity
import android.content.Context
import android.provider.Settings
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * The backend calls (form POSTs to [ApiUrls]); each answer goes to the caller's callback. The list
 * requests send what Login stored in "preferenciasUser": the mail, this device's id and the list's
 * name.
 */
object ApiClient {
    @JvmStatic
    fun createClient(): OkHttpClient = OkHttpClient()

    @JvmStatic
    fun validateUser(client: OkHttpClient, mail: String, password: String, androidId: String?, model: String?, cb: Callback) =
        post(client, ApiUrls.LOGIN, cb, "usuario" to mail, "password" to password, "android_id" to androidId, "modelo" to model)

    @JvmStatic
    fun fetchActiveSessions(client: OkHttpClient, mail: String?, cb: Callback) =
        post(client, ApiUrls.SESSIONES_ACTIVAS, cb, "correo" to mail)

    @JvmStatic
    fun deleteDevice(client: OkHttpClient, id: String, cb: Callback) =
        post(client, ApiUrls.ELIMINAR_DEVICES, cb, "id" to id)

    /** The channel list; [verifyListaDevice] is the same request. */
    @JvmStatic
    fun verifyTvDevice(activity: Activity, client: OkHttpClient, cb: Callback) =
        verifyList(activity, client, cb, ApiUrls.LISTA_TV, "lista_tv")

    /**
     * Posts to LISTA_TV with the stored "lista_tv" value, exactly as verifyTvDevice does.
     */
    @JvmStatic
    fun verifyListaDevice(activity: Activity, client: OkHttpClient, cb: Callback) = verifyTvDevice(activity, client, cb)

    @JvmStatic
    fun verifyMoviesDevice(activity: Activity, client: OkHttpClient, cb: Callback) =
        verifyList(activity, client, cb, ApiUrls.LISTA_MOVIES, "movies_tv")

    @JvmStatic
    fun verifySeriesDevice(activity: Activity, client: OkHttpClient, cb: Callback) =
        verifyList(activity, client, cb, ApiUrls.LISTA_SERIES, "series_tv")

    private fun verifyList(activity: Activity, client: OkHttpClient, cb: Callback, url: String, listKey: String) {
        // A value that Login never stored is read as "" and is still sent, so the request goes out
        // with empty fields.
        val prefs = activity.getSharedPreferences("preferenciasUser", Context.MODE_PRIVATE)
        val androidId = Settings.Secure.getString(activity.contentResolver, Settings.Secure.ANDROID_ID)
        post(client, url, cb, "usuario" to prefs.getString("Email", ""), "android_id" to androidId, "lista" to prefs.getString(listKey, ""))
    }

    /**
     * Fields are sent in the order given. A null value goes out as an empty string, so a null
     * model is sent as "modelo" with an empty value.
     */
    private fun post(client: OkHttpClient, url: String, cb: Callback, vararg fields: Pair<String, String?>) {
        val body = FormBody.Builder()
        fields.forEach { body.add(it.first, it.second ?: "") }
        // enqueue returns at once, and the result or any IOException arrives only through cb.
        client.newCall(Request.Builder().url(url).post(body.build()).build()).enqueue(cb)
    }
}
