/*
 * Handles taps on the options of a settings dialog: action 0 logs the user out, 1 switches the
 * device type to tv, and any other value switches it to phone. The logout path dismisses the
 * dialog, posts a close-device request for this device's ANDROID_ID, clears the stored session and
 * restarts at Login in a fresh task.
 */
package app.ui

import android.content.Intent
import android.provider.Settings
import android.view.View
import androidx.appcompat.app.AlertDialog
import app.core.ApiUrls
import app.net.ResponseCallback
import com.dorridex.tv.Login
import com.dorridex.tv.SettingsActivity
import okhttp3.FormBody
import okhttp3.Request

class SettingsOptionClickListener(
    val activity: SettingsActivity,
    val dialog: AlertDialog,
    val action: Int,
) : View.OnClickListener {

    /**
     * Takes its arguments in swapped order and fixes the action to 0, the logout path.
     */
    constructor(dialog: AlertDialog, activity: SettingsActivity) : this(activity, dialog, 0)

    override fun onClick(view: View) {
        when (action) {
            0 -> {
                // Cerrar sesión
                dialog.dismiss()
                val context = activity.applicationContext
                val sessionStore = UserSessionCallback.getInstance(context)
                val currentUser = sessionStore.getUser()
                val deviceId = Settings.Secure.getString(activity.contentResolver, Settings.Secure.ANDROID_ID)

                val url = ApiUrls.CERRAR_DEVICES
                // With no email stored, an empty "usuario" is sent.
                val formBody = FormBody.Builder().add("usuario", currentUser).add("id_dispositivo", deviceId).build()
                val request: Request = Request.Builder().url(url).post(formBody).build()
                // The call is enqueued asynchronously, so logOut() and the switch to Login below
                // run without waiting for it; its result goes to ResponseCallback(21).
                activity.client.newCall(request).enqueue(ResponseCallback(21))

                // The session is cleared only after currentUser has been read into the form.
                sessionStore.logOut()

                val intent = Intent(activity, Login::class.java)
                // NEW_TASK together with CLEAR_TASK removes every activity in the task, so Back
                // cannot return to settings after logout.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                activity.startActivity(intent)
                activity.finish()
            }
            1 -> {
                // Convertir a TV
                activity.changeDeviceType("tv")
                dialog.dismiss()
            }
            else -> {
                // Convertir a celular
                activity.changeDeviceType("phone")
                dialog.dismiss()
            }
        }
    }
}
