/*
 * The constructor chooses one of two roles. Built from a Context, it wraps the "preferenciasUser"
 * and "preferenciasLogin" stores for reading the user's email and logging out. Built from a
 * PlayerActivity and a callback, it is an OkHttp Callback that takes the first line starting with
 * "http" from a response body and hands it to the callback. The untyped primary and secondary
 * fields carry either pair, so each method casts them and works only with the matching
 * constructor; otherwise it throws ClassCastException.
 */
package app.ui

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import com.dorridex.tv.PlayerActivity
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

class UserSessionCallback : Callback {
    // User and login preferences, or the player activity and its callback, depending on the constructor
    val primary: Any
    val secondary: Any

    constructor(context: Context) {
        primary = context.getSharedPreferences("preferenciasUser", Context.MODE_PRIVATE)
        secondary = context.getSharedPreferences("preferenciasLogin", Context.MODE_PRIVATE)
    }

    constructor(activity: PlayerActivity, callback: (String) -> Unit) {
        primary = activity
        secondary = callback
    }

    companion object {
        @Volatile
        var instance: UserSessionCallback? = null

        /**
         * The session store of the running application: one instance on the application context,
         * built again only when that context's "preferenciasUser" is no longer the one it holds.
         */
        @JvmStatic
        fun getInstance(context: Context): UserSessionCallback {
            val app = context.applicationContext ?: context
            val current = instance
            // Android returns one SharedPreferences object per name within a process, so this
            // identity test keeps the cached instance. A null cache, or one whose primary is
            // another object, is replaced.
            if (current != null && current.primary === app.getSharedPreferences("preferenciasUser", Context.MODE_PRIVATE)) {
                return current
            }
            return UserSessionCallback(app).also { instance = it }
        }
    }

    fun logOut() {
        // Clears every key in the user store, then records logout as the string "0" under
        // "isLogged" in the login store.
        val userPreferences = primary as SharedPreferences
        userPreferences.edit().clear().apply()
        userPreferences.edit().remove("preferenciasUser").apply()
        (secondary as SharedPreferences).edit().putString("isLogged", "0").apply()
    }

    fun getUser(): String {
        return (primary as SharedPreferences).getString("Email", "") ?: ""
    }

    override fun onFailure(call: Call, e: IOException) {
        Log.e("M3UTS", "Error de red: ${e.message}")
        val context = primary as PlayerActivity
        @Suppress("UNCHECKED_CAST")
        val callable = secondary as (String) -> Unit
        // OkHttp calls back off the main thread, so the result is posted to the activity's UI
        // thread. Failures report the string "null".
        context.runOnUiThread {
            callable.invoke("null")
        }
    }

    override fun onResponse(call: Call, response: Response) {
        @Suppress("UNCHECKED_CAST")
        val callable = secondary as (String) -> Unit
        val context = primary as PlayerActivity
        try {
            // Usar body.string() solo una vez
            val responseBody = response.body?.string() ?: ""
            Log.d("M3UTS", "Respuesta RAW del servidor: $responseBody")

            // Only the whole body is trimmed, so a line with leading spaces or an uppercase "HTTP"
            // does not match. For a header line followed by two http lines, the first http line is
            // returned. A missing body, an empty one or no match gives "null".
            val firstLink = responseBody.trim()
                .lines()
                .find { it.startsWith("http") }

            val url = firstLink ?: "null"
            Log.d("M3UTS", "URL procesada para reproducir: $url")

            context.runOnUiThread {
                callable.invoke(url)
            }
        } catch (e: Exception) {
            Log.e("M3UTS", "Error procesando respuesta: ${e.message}")
            context.runOnUiThread {
                callable.invoke("null")
            }
        }
    }
}
