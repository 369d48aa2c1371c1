/*
 * Shows account settings in one of two layouts chosen by orientation. Landscape shows the email,
 * ANDROID_ID and expiry date. Portrait shows the expiry date, plan and app version. Both layouts
 * read UserSessionCallback's primary SharedPreferences and hand their buttons to listener classes
 * that call back into changeDeviceType, showDeviceTypeDialog, showLogoutDialog and
 * fetchActiveSessions. The device_type value saved here decides which row layout the content
 * fragments inflate after MainActivity restarts. Active sessions are fetched with an asynchronous
 * form POST whose result goes to a Dispatcher.
 */
package com.dorridex.tv

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.Configuration
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.provider.Settings
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import app.core.ApiClient
import app.core.ApiUrls
import app.core.AppServices
import app.dispatch.Dispatcher
import app.ui.AppToast
import app.ui.SettingsClickListener
import app.ui.SettingsOptionClickListener
import app.ui.SettingsStringClickListener
import app.ui.UserSessionCallback
import com.dorridex.tv.AdapterBuscador.DismissClickListener
import java.text.SimpleDateFormat
import java.util.Locale
import okhttp3.FormBody
import okhttp3.Request

/**
 * Each instance builds one HTTP client when it is constructed. Within this class, only
 * fetchActiveSessions uses it.
 */
class SettingsActivity : AppCompatActivity() {

    // Client reutilizable
    val client = ApiClient.createClient()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)


        // Verificar si hay herramientas no permitidas
        val tool: String? = AppServices.findHookingTool(this)
        // Same exit path as MainActivity: a named tool closes the task's activities, and return
        // skips all setup.
        if (tool != null) {
            android.widget.Toast.makeText(this, "No permitido $tool, deja de seguir intentando.", android.widget.Toast.LENGTH_LONG).show()
            finishAffinity()
            return
        }

            // Verificar orientación horizontal
        if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {

            // Obtener ANDROID_ID
            val androidId = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)

            // Obtener datos del sessionManager
            val sessionManager = UserSessionCallback.getInstance(applicationContext)
            // Assumes primary is a SharedPreferences. Anything else throws ClassCastException.
            val sharedPreferences = sessionManager.primary as SharedPreferences
            // A missing expiry key becomes an empty string, which the parse below rejects, so the
            // field shows that empty text.
            val fechaExpiracion = sharedPreferences.getString("expiracion_cuenta", "") ?: ""
            val correoUsuario = sessionManager.getUser()

            // Configurar botón de volver
            val btnVolver = findViewById<ImageView>(R.id.volverAjustes)
            // The landscape back button uses code 0, while the portrait one uses code 4. The two
            // layouts never share listener codes.
            btnVolver.setOnClickListener(SettingsClickListener(this, 0))

            // Asignar correo del usuario
            findViewById<TextView>(R.id.correo_usuario).text = correoUsuario

            // Asignar ANDROID_ID
            findViewById<TextView>(R.id.tv_id_dispositivo).text = androidId

            // Fecha de expiración
            val tvFechaVencimiento = findViewById<TextView>(R.id.tv_fecha_vencimiento)
            // Reorders a year-month-day timestamp into day/month/year and keeps the time part
            // unchanged.
            val inputFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
            val outputFormat = SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault())
            try {
                val formatted = outputFormat.format(inputFormat.parse(fechaExpiracion))
                findViewById<TextView>(R.id.tv_fecha_vencimiento).text = formatted
            } catch (e: Exception) {
                e.printStackTrace()
                // On a parse failure, the raw stored string is shown as-is.
                tvFechaVencimiento.text = fechaExpiracion  // Mostrar original si falla el parseo

            }

            // Botón eliminar dispositivos
            val btnEliminarDispositivos = findViewById<LinearLayout>(R.id.btn_eliminar_dispo)
            // The email goes into the listener, which makes it available when the device-removal
            // action runs.
            btnEliminarDispositivos.setOnClickListener(SettingsStringClickListener(this, correoUsuario, 0))

            // Botón seleccionar diseño
            val btnSelecDiseno = findViewById<LinearLayout>(R.id.btn_selec_diseño)
            btnSelecDiseno.setOnClickListener(SettingsClickListener(this, 1))

            // Botón Cerrar sesión
            val btnCerrarSesion = findViewById<LinearLayout>(R.id.btn_cerrar_sesion)
            btnCerrarSesion.setOnClickListener(SettingsClickListener(this, 2))
        }

        // Vista vertical (portrait)
        if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Obtener datos del sessionManager
            val sessionManager = UserSessionCallback.getInstance(applicationContext)
            // The cast throws ClassCastException if primary is not a SharedPreferences, exactly as
            // in the landscape branch.
            val sharedPreferences = sessionManager.primary as SharedPreferences
            val fechaExpiracion = sharedPreferences.getString("expiracion_cuenta", "") ?: ""
            val correoUsuario = sessionManager.getUser()

            // Asignar fecha de vencimiento
            val tvFechaVencimiento = findViewById<TextView>(R.id.fechaVencimiento)
            val inputFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
            val outputFormat = SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault())
            try {
                val formatted = outputFormat.format(inputFormat.parse(fechaExpiracion))
                findViewById<TextView>(R.id.fechaVencimiento).text = formatted
            } catch (e: Exception) {
                e.printStackTrace()
                tvFechaVencimiento.text = fechaExpiracion  // Mostrar original si falla el parseo
            }

            // Botón salir
            val btnSalir = findViewById<TextView>(R.id.salir)
            // The ?. skips the listener when this layout has no such view. btnVolver below has no
            // such guard.
            btnSalir?.setOnClickListener(SettingsClickListener(this, 3))

            // Botón borrar dispositivos
            val btnBorrarDispositivos = findViewById<TextView>(R.id.borrardispositivos)
            btnBorrarDispositivos?.setOnClickListener(SettingsStringClickListener(this, correoUsuario, 1))

            // Botón volver
            val btnVolver = findViewById<ImageView>(R.id.volverAjustes)
            btnVolver.setOnClickListener(SettingsClickListener(this, 4))

            // Mostrar nombre del plan
            val plan = sharedPreferences.getString("plan", "") ?: ""
            val textPlan = findViewById<TextView>(R.id.plan)
            // Matching ignores case, so "PREMIUM" shows "Premium". An empty or unknown plan shows
            // "....".
            textPlan.text = when (plan.lowercase()) {
                "premium" -> "Premium"
                "demos" -> "Demo"
                else -> "...."
            }

            // Mostrar versión de la app
            val versionName = packageManager.getPackageInfo(packageName, 0).versionName
            // A null versionName appears in the text as "Version null".
            findViewById<TextView>(R.id.textInputVersion).text = "Version $versionName"

            // Botón seleccionar diseño (TV o Phone)
            findViewById<TextView>(R.id.modotvphone).setOnClickListener(SettingsClickListener(this, 5))
        }
    }

    /**
     * Cambiar el tipo de dispositivo e iniciar MainActivity
     */
    fun changeDeviceType(deviceType: String) {
        // Writes the key the content fragments read. apply() updates the in-memory value at once
        // and saves to disk in the background.
        val sharedPreferences = getSharedPreferences("user_preferences", Context.MODE_PRIVATE)
        with(sharedPreferences.edit()) {
            putString("device_type", deviceType)
            apply()
        }
        AppToast.make(Toast.LENGTH_SHORT, this, "Dispositivo cambiado a: $deviceType").show()

        val intent = Intent(this, MainActivity::class.java)
        // CLEAR_TOP removes any activities above an existing MainActivity in the task.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
        // finish() runs first but only marks this activity as finishing, so startActivity still
        // launches MainActivity.
        finish()
        startActivity(intent)
    }

    /**
     * Mostrar diálogo de selección de tipo de dispositivo
     */
    fun showDeviceTypeDialog() {
        // The custom layout supplies the dialog content. A transparent window background lets the
        // layout's own shape show instead of the default frame.
        val dialogBuilder = AlertDialog.Builder(this)
        val dialogView = layoutInflater.inflate(R.layout.custom_tv_phone, null)
        dialogBuilder.setView(dialogView)

        val buttonTv = dialogView.findViewById<LinearLayout>(R.id.buttonTv)
        val buttonPhone = dialogView.findViewById<LinearLayout>(R.id.buttonPhone)

        val alertDialog = dialogBuilder.create()
        // The window may be null before show(), and ?. then leaves the default background in
        // place.
        alertDialog.window?.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
        // Acción al seleccionar TV
        buttonTv.setOnClickListener(SettingsOptionClickListener(this, alertDialog, 1))
        // Acción al seleccionar Teléfono
        buttonPhone.setOnClickListener(SettingsOptionClickListener(this, alertDialog, 2))
        // Mostrar el diálogo
        alertDialog.show()
    }

    /**
     * Mostrar diálogo de cerrar sesión
     */
    fun showLogoutDialog() {
        val dialogBuilder = AlertDialog.Builder(this)
        val dialogView = layoutInflater.inflate(R.layout.dialog_cerrar_sesion, null)
        dialogBuilder.setView(dialogView)

        val alertDialog = dialogBuilder.create()
        alertDialog.window?.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))

        val btnSalir = dialogView.findViewById<Button>(R.id.btnSalir)
        val btnCancelar = dialogView.findViewById<Button>(R.id.btnCancelar)

        // Uses the two-argument constructor, which takes no code, while cancel only needs the
        // dialog.
        btnSalir.setOnClickListener(SettingsOptionClickListener(alertDialog, this))

        btnCancelar.setOnClickListener(DismissClickListener(alertDialog))

        alertDialog.show()
    }

    /**
     * Consultar las sesiones activas del usuario
     */
    fun fetchActiveSessions(correoUsuario: String) {
        // Sends the email as the form field "correo" in a URL-encoded POST body.
        val requestBody = FormBody.Builder()
            .add("correo", correoUsuario)
            .build()

        val request = Request.Builder()
            .url(ApiUrls.SESSIONES_ACTIVAS)
            .post(requestBody)
            .build()

        // enqueue returns immediately. OkHttp invokes the Dispatcher on a background thread, so
        // any UI work it does has to move to the main thread.
        client.newCall(request).enqueue(Dispatcher(7, this))
    }
}
