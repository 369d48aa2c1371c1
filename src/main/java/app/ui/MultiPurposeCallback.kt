package app.ui

import android.media.AudioAttributes
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Toast
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.lifecycleScope
import com.dorridex.tv.Login
import com.dorridex.tv.MovieFragment
import com.dorridex.tv.SettingsActivity
import com.dorridex.tv.TvFragment
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.behavior.SwipeDismissBehavior
import kotlinx.coroutines.launch
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import org.json.JSONArray
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.util.HashSet
import java.util.Objects

// Shared implementation of several callbacks; [kind] selects the role an instance plays.
open class MultiPurposeCallback : Callback, q5.r_2, r1.l1_2, p0.h, o3.a_2, p0.o_2, v4.k0, q0.o_2, s2.b_2, z5.c_2 {

    companion object {
        var instance: MultiPurposeCallback? = null
    }

    val kind: Int
    val target: Any

    constructor(kind: Int, target: Any) {
        this.kind = kind
        this.target = target
    }

    /**
     * Picks the target from kind: 5 chooses by API level 26, 21 uses a 500 value, 25 an empty set,
     * and any other kind a fresh lock object. The Handler built there is not stored.
     */
    constructor(kind: Int) {
        this.kind = kind
        this.target = when (kind) {
            5 -> if (Build.VERSION.SDK_INT >= 26) q0.g_2(this) else q0.f_2(this)
            9 -> androidx.leanback.app.m_2(3)
            21 -> y2.q_2(500L)
            25 -> HashSet<Any>()
            else -> {
                val lock = Any()
                Handler(Looper.getMainLooper(), f3.g_2(1, this))
                lock
            }
        }
    }

    /**
     * Kind 11, whose target is the built AudioAttributes. The two extra setters run only when
     * p5.c0_2.a reaches 29 and 32.
     */
    constructor(config: t3.d_2) : this(11, run {
        val builder = AudioAttributes.Builder()
            .setContentType(config.e)
            .setFlags(config.k)
            .setUsage(config.l)
        if (p5.c0_2.a >= 29) {
            t3.b_2.a(builder, config.m)
        }
        if (p5.c0_2.a >= 32) {
            t3.c_2.a(builder, config.n)
        }
        builder.build()
    })

    override fun A() {
        val nestedScrollView = target as NestedScrollView
        nestedScrollView.m.abortAnimation()
    }

    /**
     * Forwards the position to every element of the target array.
     */
    override fun B(position1: Long) {
        (target as Array<v4.k0>).forEach { it.B(position1) }
    }

    fun selectItem(i: Int, z: Boolean) {
        val playbackController = target as androidx.leanback.app.m_2
        if (z) {
            playbackController.a(i)
        }
    }

    fun onSinkError(e: Exception) {
        p5.a_2.s("MediaCodecAudioRenderer", "Audio sink error", e)
        val renderer = target as t3.l0_2
        val eventDispatcher = renderer.O0
        val handler = eventDispatcher.b
        if (handler != null) {
            handler.post(t3.o_2(eventDispatcher, e, 6))
        }
    }

    fun lockAndRelease() {
        // The empty block only waits until any other holder of the target's monitor releases it.
        synchronized(target) { }
    }

    fun performAction(n: Int, group: Int, updateDrmFrameInfo: Bundle?): Boolean { return false }

    override fun a() {

    }

    override fun b(): Boolean {
        // True if any element reports true; any() stops at the first true.
        return (target as Array<v4.k0>).any { it.b() }
    }

    override fun c(displayHolder: androidx.fragment.app.d1_2) {
        displayHolder.d((target as WindowManager).defaultDisplay)
    }

    override fun d(view: View): Boolean {
        val behavior = target as SwipeDismissBehavior<*>
        if (behavior.canSwipeDismissView(view)) {
            var isRtl = view.layoutDirection == View.LAYOUT_DIRECTION_RTL
            val swipeDirection = behavior.swipeDirection
            var targetTranslationX = -view.width
            // The offset is negative only for direction 0 in RTL or direction 1 in LTR. Every
            // other case, including other direction values, moves right.
            if ((swipeDirection != 0 || !isRtl) && (swipeDirection != 1 || isRtl)) {
                targetTranslationX = view.width

            }
            // The view is shifted a full width and made transparent only when canSwipeDismissView
            // allowed it.
            view.offsetLeftAndRight(targetTranslationX)
            view.alpha = 0.0f
            return true
        }
        return false
    }

    override fun e(view: View, insets: p0.u1_2): p0.u1_2 {
        val appBarLayout = target as AppBarLayout
        // Insets are kept only when the bar fits system windows, otherwise stored as null. Layout
        // is requested only when the stored value changes.
        val newInsets = if (appBarLayout.fitsSystemWindows) insets else null
        if (!Objects.equals(appBarLayout.lastInsets, newInsets)) {
            appBarLayout.lastInsets = newInsets
            // Drawing stays disabled unless G is set and the top inset is positive.
            appBarLayout.setWillNotDraw(appBarLayout.G == null || appBarLayout.topInset <= 0)
            appBarLayout.requestLayout()
        }
        return insets
    }

    override fun g(obj: Any, file: File, options: s2.h): Boolean {
        val inputStream = obj as InputStream
        val arrayPool = target as v2.f_2
        // A 65536-byte buffer is borrowed from the pool and handed back in finally on every path.
        val buffer = arrayPool.d(ByteArray::class.java, 65536) as ByteArray
        var fileOutputStream: FileOutputStream? = null
        var success = false
        try {
            fileOutputStream = FileOutputStream(file)
            while (true) {
                val read = inputStream.read(buffer)
                if (read == -1) {
                    break
                }
                fileOutputStream.write(buffer, 0, read)
            }
            // Closing inside try makes a close failure count as a failure. The second close in
            // finally has no effect on a stream that is already closed.
            fileOutputStream.close()
            success = true
        } catch (e: IOException) {
            // Logs only at DEBUG level (3). On any IOException the method returns false and the
            // file may be partly written.
            if (Log.isLoggable("StreamEncoder", 3)) {
                Log.d("StreamEncoder", "Failed to encode data onto the OutputStream", e)
            }
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close()
                } catch (e: IOException) {
                }
            }
            arrayPool.h(buffer)
        }
        return success
    }

    override fun h(): Int {
        val layoutHelper = target as r1.n0_2
        return layoutHelper.o - layoutHelper.I()
    }

	override fun j(view: View): Int {
        val layoutParams: ViewGroup.MarginLayoutParams = view.layoutParams as r1.o0_2
        // Subtracting the top margin makes the start edge include the margin. w() adds the bottom
        // margin for the end edge.
        return (target as r1.n0_2).G(view) - layoutParams.topMargin
    }

    override fun k(): Long {
        // Elements reporting Long.MIN_VALUE are skipped. Example: [MIN, 300, 120] gives 120. If
        // none remain, or the minimum is Long.MAX_VALUE, the result is Long.MIN_VALUE.
        val min = (target as Array<v4.k0>)
            .mapNotNull { it.k().takeIf { pos -> pos != Long.MIN_VALUE } }
            .minOrNull()
        return min?.takeIf { it != Long.MAX_VALUE } ?: Long.MIN_VALUE
    }

    override fun n(): Any {
        val holder = target as m.h3
        return u2.q_2(
            holder.b as x2.e_2,
            holder.a as x2.e_2,
            holder.c as x2.e_2,
            holder.d as x2.e_2,
            holder.e as u2.m_2,
            holder.f as u2.m_2,
            holder.g as androidx.activity.result.c_2
        )
    }

    /**
     * Runs on an OkHttp thread, so UI work is posted to the UI thread. Kind 0 hides progress and
     * re-enables the button so the user can retry.
     */
    override fun onFailure(call: Call, e: IOException) {
        when (kind) {
            0 -> (target as Login).runOnUiThread {
                (target as Login).progressBar.visibility = View.GONE
                (target as Login).btnSubmit.isEnabled = true
                Toast.makeText((target as Login).applicationContext, "Error de conexión: ${e.message}", Toast.LENGTH_SHORT).show()
            }
            1 -> {
                val target = target as MovieFragment
                // activity?. skips the toast when the fragment is no longer attached.
                target.activity?.runOnUiThread {
                    Toast.makeText(target.requireContext(), "Error de conexión al actualizar películas", Toast.LENGTH_SHORT).show()
                }
                e.printStackTrace()
            }
            2 -> {
                val target = target as SettingsActivity
                target.runOnUiThread {
                    SettingsDialogs.showCustomToast(target, "Error al obtener dispositivos: ${e.message}")
                }
            }
            3 -> {
                val target = target as TvFragment
                target.activity?.runOnUiThread {
                    Toast.makeText(target.requireContext(), "Error de conexión al actualizar canales", Toast.LENGTH_SHORT).show()
                }
                e.printStackTrace()
            }
            else -> {
                val ch = target as y6.n_2
                if (y6.m_2.t.h(
                        ch,
                        null,
                        y6.c_2(Objects.requireNonNull<Throwable>(e))
                    )
                ) {
                    y6.m_2.A(ch)
                }
            }
        }
    }

    override fun onResponse(call: Call, response: Response) {
        when (kind) {
            0 -> {
                val target = target as Login
                // The body can be read only once. A missing body becomes "[]" and ends in the "no
                // user information" branch.
                val result = response.body?.string() ?: "[]"
                if (!response.isSuccessful) {
                    target.runOnUiThread {
                        target.progressBar.visibility = View.GONE
                        SettingsDialogs.showCustomToast(target, "Error al validar suscripción. Intenta más tarde.")
                        target.btnSubmit.isEnabled = true
                    }
                    return
                }

                try {
                    // An HTML page instead of JSON is reported as an inactive subscription or full
                    // device list.
                    if (result.trim().startsWith("<!DOCTYPE") || result.trim().startsWith("<html")) {
                        target.runOnUiThread {
                            target.progressBar.visibility = View.GONE
                            target.btnSubmit.isEnabled = true
                            SettingsDialogs.showCustomToast(target, "Tu suscripción no está activa o tus dispositivos están llenos.")
                        }
                        return
                    }

                    val jsonArray = JSONArray(result)
                    if (jsonArray.length() > 0) {
                        val userObj = jsonArray.getJSONObject(0)
                        val deviceNames = mutableListOf<String>()
                        val deviceIds = mutableListOf<String>()
                        // Reads up to three slots, id_dispositivo1..3, skipping missing or
                        // JSON-null ids. A missing name gives e.g. "abc (N/A)". Both lists stay
                        // index-aligned.
                        for (i in 1..3) {
                            val idKey = "id_dispositivo$i"
                            val nameKey = "device_name$i"
                            if (userObj.has(idKey) && !userObj.isNull(idKey)) {
                                val id = userObj.getString(idKey)
                                val name = userObj.optString(nameKey, "N/A")
                                deviceNames.add("$id ($name)")
                                deviceIds.add(id)
                            }
                        }
                        target.runOnUiThread { target.showDeviceSelectionFromArrays(deviceNames, deviceIds) }
                    } else {
                        target.runOnUiThread {
                            target.progressBar.visibility = View.GONE
                            target.btnSubmit.isEnabled = true
                            SettingsDialogs.showCustomToast(target, "No se encontró información del usuario.")
                        }
                    }
                } catch (e: Exception) {
                    target.runOnUiThread {
                        target.progressBar.visibility = View.GONE
                        target.btnSubmit.isEnabled = true
                        SettingsDialogs.showCustomToast(target, "No eres un usuario registrado. Regístrate en nuestra página web")
                    }
                }
            }
            1 -> {
                val target = target as MovieFragment
                if (!response.isSuccessful) {
                    target.activity?.runOnUiThread {
                        Toast.makeText(target.requireContext(), "Error al obtener películas", Toast.LENGTH_SHORT).show()
                    }
                    return
                }

                // The reader is consumed in a coroutine tied to the fragment's lifecycle. The
                // elvis branch runs only when there is no body, since launch always returns a Job.
                response.body?.charStream()?.let { reader ->
                    target.lifecycleScope.launch {
                        StreamTypeHandler.processStreams(target.requireContext(), reader, StreamCategories.MOVIES, target::refresh)
                    }
                } ?: target.activity?.runOnUiThread {
                    Toast.makeText(target.requireContext(), "Datos inválidos del servidor", Toast.LENGTH_SHORT).show()
                }
            }
            2 -> {
                val target = target as SettingsActivity
                // Shows a toast in both outcomes; the body is never read.
                if (!response.isSuccessful) {
                    target.runOnUiThread {
                        SettingsDialogs.showCustomToast(target, "Error al cerrar el dispositivo.")
                    }
                } else {
                    target.runOnUiThread {
                        SettingsDialogs.showCustomToast(target, "Dispositivo removido. Cierra sesión para ingresar en él nuevamente")
                    }
                }
            }
            3 -> {
                val target = target as TvFragment
                if (!response.isSuccessful) {
                    target.activity?.runOnUiThread {
                        Toast.makeText(target.requireContext(), "Error al obtener canales", Toast.LENGTH_SHORT).show()
                    }
                    return
                }

                response.body?.charStream()?.let { reader ->
                    target.lifecycleScope.launch {
                        StreamTypeHandler.processStreams(target.requireContext(), reader, StreamCategories.TV, target::refresh)
                    }
                } ?: target.activity?.runOnUiThread {
                    Toast.makeText(target.requireContext(), "Datos inválidos del servidor", Toast.LENGTH_SHORT).show()
                }
            }
            else -> {
                val ch = target as y6.n_2
                if (y6.m_2.t.h(
                        ch,
                        null,
                        if (response == null) y6.m_2.u else response
                    )
                ) {
                    y6.m_2.A(ch)
                }
            }
        }
    }

    /**
     * Same rule as k(): MIN_VALUE entries are ignored, and no result or MAX_VALUE yields
     * MIN_VALUE.
     */
    override fun r(): Long {
        val min = (target as Array<v4.k0>)
            .mapNotNull { it.r().takeIf { pos -> pos != Long.MIN_VALUE } }
            .minOrNull()
        return min?.takeIf { it != Long.MAX_VALUE } ?: Long.MIN_VALUE
    }

    override fun y(): Float {
        // Negated, so this returns the opposite sign of the view's vertical scroll factor.
        return -(target as NestedScrollView).verticalScrollFactorCompat
    }

    override fun p(dy: Float): Boolean {
        // A zero delta returns false and leaves any running fling alone. Otherwise the fling is
        // stopped before scrolling by dy truncated to Int.
        if (dy == 0.0f) return false
        val nestedScrollView = target as NestedScrollView
        A()
        nestedScrollView.j(dy.toInt())
        return true
    }

    override fun z(l: Long): Boolean {
        var drained = false
        // Repeats while any loader at or before the position made progress.
        while (true) {
            val pos = k()
            if (pos == Long.MIN_VALUE) break
            var progressed = false
            for (track in target as Array<v4.k0>) {
                val trackPos = track.k()
                // An element takes part when its k() equals the current minimum, or is set and not
                // past l.
                if (trackPos == pos || (trackPos != Long.MIN_VALUE && trackPos <= l)) {
                    progressed = progressed or track.z(l)
                }
            }
            drained = drained or progressed
            if (!progressed) break
        }
        // True if any pass made progress. The loop ends on the first pass without progress or when
        // k() reports MIN_VALUE.
        return drained
    }

    fun getSpan(i: Int): q0.e_2? {
        return null
    }

    fun getSpanAt(i: Int): q0.e_2? {
        return null
    }

    override fun s(i: Int): View? {
        return (target as r1.n0_2).w(i)
    }

    override fun u(): Int {
        return (target as r1.n0_2).L()
    }

    override fun w(view: View): Int {
        val layoutParams: ViewGroup.MarginLayoutParams = view.layoutParams as r1.o0_2
        return (target as r1.n0_2).A(view) + layoutParams.bottomMargin
    }
}
