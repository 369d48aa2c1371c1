/*
 * Runs one of several jobs chosen by kind, casting the four constructor values to whatever that
 * job needs. Kinds 0 and 1 pass a request and callback to a RequestHandler; kind 2 turns a login
 * result code into toasts, session calls and stored preferences. Kind 3 downloads an update
 * package while posting progress, and kind 4 resolves a stream address through two manual
 * redirects. Any other kind hands an action payload to a Dispatcher. Kinds 3 and 4 do blocking
 * network I/O and return results through runOnUiThread, so they need a background thread.
 */
package app.task

import action.Action
import android.content.Context
import android.content.SharedPreferences
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import com.dorridex.tv.MainActivity
import com.dorridex.tv.PlayerActivity
import app.core.ApiClient
import dispatch.Dispatcher
import dispatch.RequestSpec
import dispatch.ResponseSpec
import org.json.JSONObject
import progress.ProgressUpdate
import app.ui.AppToast
import app.ui.ErrorReportRunnable
import app.ui.LoginCallback
import app.ui.MultiPurposeCallback
import app.ui.UiStepRunnable
import app.ui.UserSessionCallback
import java.io.BufferedInputStream
import java.io.File
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL

/**
 * Holds untyped arguments whose meaning depends on kind; passing values of the wrong type for a
 * kind throws a ClassCastException when run() reaches that branch.
 */
class TaskRunnable(
    val first: Any?,
    val second: Any?,
    val third: Any?,
    val fourth: Any?,
    val kind: Int
) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                // Kinds 0 and 1 differ only in whether fourth is cast to an ArrayList or a general
                // Collection and which handler method receives it.
                val request = (first as TaskRequest)
                (second as RequestHandler).handleList(request, third as TaskCallback, fourth as ArrayList<*>)
            }
            1 -> {
                val request = (first as TaskRequest)
                (second as RequestHandler).handleCollection(request, (third as TaskCallback), fourth as Collection<*>)
            }
            2 -> {
                val loginCallback = (first as LoginCallback)
                val loginResult = (second as String)
                val errorMessage = (third as String)
                val data = (fourth as JSONObject)
                val login = loginCallback.login
                // A server error shows the long toast with the server's message and skips every
                // other result code.
                if (loginResult == "error_servidor") {
                    AppToast.make(Toast.LENGTH_LONG, login, "Error: $errorMessage").show()
                } else {
                    when (loginResult) {
                        "dispositivos_superados" -> {
                            AppToast.make(Toast.LENGTH_SHORT, login, "Límite de dispositivos alcanzado. Cargando sesiones activas...").show()
                            // Hitting the device limit loads the active sessions for this email,
                            // and MultiPurposeCallback with mode 0 receives the response.
                            ApiClient.fetchActiveSessions(
                                login.httpClient,
                                login.email,
                                MultiPurposeCallback(0, login)
                            )
                        }
                        "usuario_vencido" -> {
                            AppToast.make(Toast.LENGTH_SHORT, login, "Cuenta expirada comunicarse con su proveedor...").show()
                            // An expired account marks the user as logged out in the session's
                            // secondary preferences and wipes the primary ones.
                            val session = UserSessionCallback.getInstance(login)
                            (session.secondary as SharedPreferences).edit().putString("isLogged", "0").apply()
                            (session.primary as SharedPreferences).edit().clear().apply()
                        }
                        "dispositivo_activo" -> {
                            AppToast.make(Toast.LENGTH_SHORT, login, "¡Gracias por volver te extrañamos!").show()
                            // "dispositivo_activo" and "success_login" take the same steps and
                            // differ only in their toast; both store the login email for the next
                            // launch.
                            login.onLoginSuccess(data)
                            login.getSharedPreferences("preferenciasUserLogin", Context.MODE_PRIVATE)
                                .edit()
                                .putString("correo_login", login.email)
                                .apply()
                        }
                        "success_login" -> {
                            AppToast.make(Toast.LENGTH_SHORT, login, "¡Bienvenido a Stream Plus!").show()
                            login.onLoginSuccess(data)
                            login.getSharedPreferences("preferenciasUserLogin", Context.MODE_PRIVATE)
                                .edit()
                                .putString("correo_login", login.email)
                                .apply()
                        }
                        else ->{
                            // Any code not matched above, including an empty one, is treated as
                            // bad credentials.
                            AppToast.make(Toast.LENGTH_SHORT, login, "Usuario o contraseña inválida.").show()
                        }
                    }
                }
            }
            3 -> {
                val activity = (first as MainActivity)
                val updateUrl = (second as String)
                val progressBar = (third as ProgressBar)
                val textView = (fourth as TextView)
                var result: File? = null

                try {
                    val url = URL(updateUrl)
                    val connection = url.openConnection()
                    connection.connect()
                    // The content length is the server-reported size and becomes the divisor for
                    // the progress percentage.
                    val fileSize = connection.contentLength
                    val inputStream = BufferedInputStream(url.openStream())
                    // The download always goes to the same file name in the app's external files
                    // folder, so each run overwrites the previous package.
                    val file = File(activity.getExternalFilesDir(null), "update.apk")
                    result = file
                    val outputStream = FileOutputStream(file)
                    val data = ByteArray(1024)
                    var totalBytesRead = 0
                    while (true) {
                        val bytesRead = inputStream.read(data)
                        if (bytesRead == -1) break
                        totalBytesRead += bytesRead
                        outputStream.write(data, 0, bytesRead)
                        // The 100L makes the product a Long so large downloads don't overflow Int;
                        // for example, 30,000,000 of 60,000,000 bytes gives 3,000,000,000 /
                        // 60,000,000 = 50.
                        val progress = (totalBytesRead * 100L / fileSize).toInt()
                        // A progress update is posted to the UI thread after every chunk of up to
                        // 1024 bytes.
                        activity.runOnUiThread(ProgressUpdate(progressBar, progress, textView, 1))
                    }

                    outputStream.flush()
                    outputStream.close()
                    inputStream.close()
                } catch (e: Exception) {
                    // Any failure during the download reports null in place of the file.
                    result = null
                }
                // The UI step receives either the finished file or null, and must handle both.
                activity.runOnUiThread(UiStepRunnable(result, textView, activity, 3))
            }
            4 -> {
                val authToken = (first as String)
                val url = (second as String)
                val activity = (third as PlayerActivity)
                val onCookieReady = (fourth as Function2<String, String, *>)

                val headers = try {
                    mapOf(
                        Pair("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/133.0.0.0 Safari/537.36"),
                        Pair("xauthorization", authToken)
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                    activity.runOnUiThread(ErrorReportRunnable(17, onCookieReady, url))
                    return
                }

                // Follows two redirects by hand and hands the final location and session cookie on
                try {
                    val conn1 = URL(url).openConnection() as HttpURLConnection
                    // Automatic redirects are turned off so the Location header of the first
                    // response can be read instead of being followed.
                    conn1.setInstanceFollowRedirects(false)
                    for ((key, value) in headers) {
                        conn1.setRequestProperty(key, value)
                    }
                    conn1.connect()

                    // A missing or empty first Location aborts into the catch below.
                    val loc1 = conn1.getHeaderField("Location")
                        ?.takeIf { it.isNotEmpty() }
                        ?: throw Exception("Redirección 1 fallida")

                    // The second hop sends the same User-Agent and token headers, since the first
                    // connection's properties don't carry over.
                    val conn2 = URL(loc1).openConnection() as HttpURLConnection
                    conn2.setInstanceFollowRedirects(false)
                    for ((key, value) in headers) {
                        conn2.setRequestProperty(key, value)
                    }
                    conn2.connect()

                    val hlsUrl = conn2.getHeaderField("Location")
                    val cookie = conn2.getHeaderField("Set-Cookie")
                    // Both the final address and a session cookie are required; if either is
                    // missing, the fallback path runs.
                    if (hlsUrl.isNullOrEmpty() || cookie.isNullOrEmpty()) {
                        throw Exception("Redirección 2 o Cookie fallida (por fallback)")
                    }
                    // Only the name=value part before the first semicolon is kept, so "sid=abc;
                    // Path=/" becomes "sid=abc".
                    val cookieTk = cookie.split(";").get(0)
                    // The resolved address and cookie are handed to the callback on the UI thread
                    // through UiStepRunnable mode 4.
                    activity.runOnUiThread(UiStepRunnable(onCookieReady, cookieTk, hlsUrl, 4))
                } catch (e: Exception) {
                    // Failures while resolving the stream hand on the URL with no cookie, as above
                    activity.runOnUiThread(ErrorReportRunnable(17, onCookieReady, url))
                }
            }
            else -> {
                // Every kind other than 0 through 4 lands here, so an unexpected kind value is
                // read as a dispatch job.
                val action = (first as Action)
                val request = (third as RequestSpec)
                val response = (fourth as ResponseSpec)
                (second as Dispatcher).dispatch(action.payload, request, response)
            }
        }
    }
}
