/*
 * Handles the confirm button of a single-choice device dialog. It reads the checked row, takes the
 * device id string at that index in devices, and asks the server to delete that device. With
 * actionType 0 the request goes through ApiClient.deleteDevice on the Login activity's client. Any
 * other value posts a form with field "id" to ApiUrls.ELIMINAR_DEVICES on the SettingsActivity's
 * client. The activity must match actionType, or the cast throws.
 */
package app.ui

import android.app.Activity
import android.content.DialogInterface
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import app.core.ApiClient
import app.core.ApiUrls
import com.dorridex.tv.Login
import com.dorridex.tv.SettingsActivity
import okhttp3.FormBody
import okhttp3.Request

class DeviceDialogListener(
    private val activity: Activity,
    private val devices: List<*>,
    private val actionType: Int // 0 = Login, otherwise SettingsActivity
) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        when (actionType) {
            0 -> { // Login
                val login = activity as Login
                val listView = (dialog as AlertDialog).listView
                // The selection comes from the list's checked row, not from which, which
                // identifies the button. The position is -1 when nothing is checked, hence the >=
                // 0 test.
                val selectedPosition = listView.checkedItemPosition
                if (selectedPosition >= 0) {
                    val deviceId = devices[selectedPosition] as String
                    ApiClient.deleteDevice(login.httpClient, deviceId, LoginCallback(login, 1))
                } else {
                    AppToast.make(Toast.LENGTH_SHORT, login, "No se seleccionó ningún dispositivo.").show()
                }
            }

            else -> { // SettingsActivity
                val settings = activity as SettingsActivity
                val listView = (dialog as AlertDialog).listView
                val selectedPosition = listView.checkedItemPosition
                if (selectedPosition >= 0) {
                    val deviceId = devices[selectedPosition] as String
                    val formBody = FormBody.Builder()
                        .add("id", deviceId)
                        .build()
                    val request = Request.Builder()
                        .url(ApiUrls.ELIMINAR_DEVICES)
                        .post(formBody)
                        .build()
                    // enqueue runs the request asynchronously, and MultiPurposeCallback receives
                    // the result or the failure.
                    settings.client.newCall(request).enqueue(MultiPurposeCallback(2, settings))
                } else {
                    Toast.makeText(
                        settings,
                        "No se seleccionó ningún dispositivo.",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        }
    }
}
