/*
 * Implements an OkHttp callback together with several view, accessibility, image-loading and
 * media-loading interfaces in one class, where an integer kind and an untyped target decide what
 * each call does. Each interface method casts target to the type it works on, such as a
 * NestedScrollView, a RecyclerView LayoutManager, an array of SequenceableLoader, an ArrayPool or
 * an AppBarLayout. An instance therefore answers only the methods that match the object it was
 * built with. The network callbacks switch on kind: 0 to 3 update a login, movie, settings or
 * channel screen on the UI thread, and any other kind completes a SettableFuture. The media
 * methods merge many loaders into one by taking minimum positions and repeating continueLoading
 * until no loader advances.
 */
package app.ui

import android.media.AudioAttributes
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Toast
import androidx.core.util.Pools
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.ViewConfigurationCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat
import androidx.core.view.accessibility.AccessibilityNodeProviderCompat
import androidx.core.view.accessibility.AccessibilityViewCommand
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.Encoder
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool
import com.bumptech.glide.load.engine.executor.GlideExecutor
import com.bumptech.glide.load.model.ModelCache
import com.bumptech.glide.util.pool.FactoryPools
import com.google.android.exoplayer2.audio.AudioRendererEventListener
import com.google.android.exoplayer2.source.SequenceableLoader
import com.google.android.exoplayer2.util.Util
import androidx.lifecycle.lifecycleScope
import com.dorridex.tv.Login
import com.dorridex.tv.MovieFragment
import com.dorridex.tv.SettingsActivity
import com.dorridex.tv.TvFragment
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.AppBarInsetsAccess
import com.google.android.material.behavior.SwipeDismissAccess
import com.google.android.material.behavior.SwipeDismissBehavior
import com.google.common.util.concurrent.SettableFuture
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
import stubs.lib.DifferentialMotionFlingTarget
import stubs.lib.DisplayHelper
import stubs.lib.EngineJob
import stubs.lib.EngineJobFactory
import stubs.lib.EngineListener
import stubs.lib.MainHandlerCallback
import stubs.lib.SelectedPositionHolder
import stubs.lib.ViewBoundsCallback

// Shared implementation of several callbacks; [kind] selects the role an instance plays.
open class MultiPurposeCallback : Callback, DisplayHelper, ViewBoundsCallback, DifferentialMotionFlingTarget, FactoryPools.Factory<Any>, OnApplyWindowInsetsListener, SequenceableLoader, AccessibilityViewCommand, Encoder<Any> {

    companion object {
        var instance: MultiPurposeCallback? = null
    }

    /**
     * Chooses the branch in onFailure and onResponse and, in the one-argument constructor, which
     * object becomes target.
     */
    val kind: Int
    /**
     * Untyped so one class can serve every role; each method casts it, so calling a method meant
     * for another role fails with ClassCastException.
     */
    val target: Any

    constructor(kind: Int, target: Any) {
        this.kind = kind
        this.target = target
    }

    constructor(kind: Int) {
        this.kind = kind
        // Kinds 5, 9, 21 and 25 get a freshly made object; any other kind gets a new plain object,
        // which lockAndRelease can use as a monitor.
        this.target = when (kind) {
            5 -> AccessibilityNodeProviderCompat().provider!!
            9 -> SelectedPositionHolder(3)
            21 -> ModelCache<Any, Any>(500L)
            25 -> HashSet<Any>()
            else -> {
                val lock = Any()
                Handler(Looper.getMainLooper(), MainHandlerCallback(1, this))
                lock
            }
        }
    }

    /**
     * Kind 11, whose target is the built AudioAttributes. The two extra setters run only when
     * Util.SDK_INT reaches 29 and 32.
     */
    constructor(config: com.google.android.exoplayer2.audio.AudioAttributes) : this(11, kotlin.run {
        val builder = AudioAttributes.Builder()
            .setContentType(config.contentType)
            .setFlags(config.flags)
            .setUsage(config.usage)
        // Util.SDK_INT is the running device's API level, so on API 28 neither optional setter
        // runs and on API 30 only the capture policy is copied.
        if (Util.SDK_INT >= 29) {
            builder.setAllowedCapturePolicy(config.allowedCapturePolicy)
        }
        if (Util.SDK_INT >= 32) {
            builder.setSpatializationBehavior(config.spatializationBehavior)
        }
        builder.build()
    })

    override fun stopDifferentialMotionFling() {
        val nestedScrollView = target as NestedScrollView
        // NestedScrollView keeps its scroller private: a zero smooth scroll stops a running fling.
        nestedScrollView.smoothScrollBy(0, 0)
    }

    /**
     * Forwards the same position to every loader in the array, in array order.
     */
    override fun reevaluateBuffer(positionUs: Long) {
        (target as Array<SequenceableLoader>).forEach { it.reevaluateBuffer(positionUs) }
    }

    fun selectItem(i: Int, z: Boolean) {
        val playbackController = target as SelectedPositionHolder
        // When z is false the call does nothing.
        if (z) {
            playbackController.select(i)
        }
    }

    fun onSinkError(e: Exception) {
        // Logging comes first, so the error is recorded even when the dispatcher posts nothing.
        com.google.android.exoplayer2.util.Log.e("MediaCodecAudioRenderer", "Audio sink error", e)
        // MediaCodecAudioRenderer keeps its event dispatcher private, so the target is that dispatcher.
        val eventDispatcher = target as AudioRendererEventListener.EventDispatcher
        // Posted to the listener only when the dispatcher has a handler.
        eventDispatcher.audioSinkError(e)
    }

    fun lockAndRelease() {
        // Entering and leaving target's monitor makes the caller wait until any other thread
        // holding that monitor releases it; nothing runs inside.
        synchronized(target) { }
    }

    fun performAction(n: Int, group: Int, updateDrmFrameInfo: Bundle?): Boolean { return false }

    override fun unregister() {

    }

    override fun isLoading(): Boolean {
        // True as soon as any loader reports loading; an empty array gives false.
        return (target as Array<SequenceableLoader>).any { it.isLoading() }
    }

    override fun register(displayHolder: DisplayHelper.Listener) {
        // Reports the current default display right away, on the calling thread.
        displayHolder.onDefaultDisplayChanged((target as WindowManager).defaultDisplay)
    }

    override fun perform(view: View, arguments: AccessibilityViewCommand.CommandArguments?): Boolean {
        val behavior = target as SwipeDismissBehavior<*>
        // When the behavior refuses the view, nothing moves and false reports that the action was
        // not handled.
        if (behavior.canSwipeDismissView(view)) {
            var isRtl = view.layoutDirection == View.LAYOUT_DIRECTION_RTL
            val swipeDirection = SwipeDismissAccess.getSwipeDirection(behavior)
            var targetTranslationX = -view.width
            // Direction 0 in right-to-left layout, or direction 1 in left-to-right layout, keeps
            // the negative offset; every other pairing, including any other direction value, moves
            // right. Example: width 300, direction 1, left-to-right gives an offset of -300.
            if ((swipeDirection != 0 || !isRtl) && (swipeDirection != 1 || isRtl)) {
                targetTranslationX = view.width

            }
            // The view is shifted by its whole width and made fully transparent.
            view.offsetLeftAndRight(targetTranslationX)
            view.alpha = 0.0f
            return true
        }
        return false
    }

    override fun onApplyWindowInsets(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val appBarLayout = target as AppBarLayout
        // Insets are kept only when the bar fits system windows, otherwise stored as null. Layout
        // is requested only when the stored value changes.
        // Drawing stays disabled unless the status bar foreground is set and the top inset is
        // positive. AppBarLayout keeps that state private, so its own handler does this.
        AppBarInsetsAccess.onWindowInsetChanged(appBarLayout, insets)
        // The same insets are returned unconsumed, so later listeners and child views still
        // receive them.
        return insets
    }

    override fun encode(obj: Any, file: File, options: Options): Boolean {
        val inputStream = obj as InputStream
        val arrayPool = target as ArrayPool
        // The 64 KiB buffer comes from the shared pool and goes back in finally on every path,
        // including failure.
        val buffer = arrayPool.get(65536, ByteArray::class.java)
        var fileOutputStream: FileOutputStream? = null
        var success = false
        try {
            fileOutputStream = FileOutputStream(file)
            while (true) {
                // Copies in chunks until read returns -1; a 150000-byte stream can take writes of
                // 65536, 65536 and 18928 bytes.
                val read = inputStream.read(buffer)
                if (read == -1) {
                    break
                }
                fileOutputStream.write(buffer, 0, read)
            }
            fileOutputStream.close()
            // success is set only after the copy and the close both finish, so any IOException
            // leaves it false.
            success = true
        } catch (e: IOException) {
            if (Log.isLoggable("StreamEncoder", Log.DEBUG)) {
                Log.d("StreamEncoder", "Failed to encode data onto the OutputStream", e)
            }
        } finally {
            // Closing an already closed FileOutputStream has no effect; this call releases the
            // file when the copy failed midway, and a second IOException is ignored.
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close()
                } catch (e: IOException) {
                }
            }
            arrayPool.put(buffer)
        }
        return success
    }

    override fun getParentEnd(): Int {
        val layoutManager = target as RecyclerView.LayoutManager
        // The parent's end on the vertical axis is its height minus its bottom padding, so height
        // 1000 with padding 40 gives 960.
        return layoutManager.height - layoutManager.paddingBottom
    }

	override fun getChildStart(view: View): Int {
        val layoutParams: ViewGroup.MarginLayoutParams = view.layoutParams as RecyclerView.LayoutParams
        // Start includes item decorations but excludes the margin, so decorated top 120 with
        // topMargin 8 gives 112.
        return (target as RecyclerView.LayoutManager).getDecoratedTop(view) - layoutParams.topMargin
    }

    override fun getNextLoadPositionUs(): Long {
        // Loaders reporting MIN_VALUE are dropped before taking the minimum. Example: [MIN_VALUE,
        // 500, 300] gives 300. An all-MIN_VALUE or empty array gives MIN_VALUE, and a minimum of
        // MAX_VALUE is also turned into MIN_VALUE.
        val min = (target as Array<SequenceableLoader>)
            .mapNotNull { it.getNextLoadPositionUs().takeIf { pos -> pos != Long.MIN_VALUE } }
            .minOrNull()
        return min?.takeIf { it != Long.MAX_VALUE } ?: Long.MIN_VALUE
    }

    override fun create(): Any {
        val holder = target as EngineJobFactory
        // Each field of the factory is cast to the exact type EngineJob takes, so a field of
        // another type throws here, while the job is built.
        return EngineJob(
            holder.diskCacheExecutor as GlideExecutor,
            holder.sourceExecutor as GlideExecutor,
            holder.sourceUnlimitedExecutor as GlideExecutor,
            holder.animationExecutor as GlideExecutor,
            holder.engineJobListener as EngineListener,
            holder.resourceListener as EngineListener,
            holder.pool as Pools.Pool<*>
        )
    }

    override fun onFailure(call: Call, e: IOException) {
        // OkHttp delivers enqueued results on a background thread, so every UI change below is
        // posted with runOnUiThread.
        when (kind) {
            // Undoes the loading state so the user can try again, then shows the exception
            // message.
            0 -> (target as Login).runOnUiThread {
                (target as Login).progressBar.visibility = View.GONE
                (target as Login).loginButton.isEnabled = true
                Toast.makeText((target as Login).applicationContext, "Error de conexión: ${e.message}", Toast.LENGTH_SHORT).show()
            }
            1 -> {
                val target = target as MovieFragment
                // activity is null once the fragment is detached; then no toast is shown, but the
                // stack trace still prints.
                target.activity?.runOnUiThread {
                    Toast.makeText(target.requireContext(), "Error de conexión al actualizar películas", Toast.LENGTH_SHORT).show()
                }
                e.printStackTrace()
            }
            2 -> {
                val target = target as SettingsActivity
                target.runOnUiThread {
                    AppToast.make(Toast.LENGTH_SHORT, target, "Error al obtener dispositivos: ${e.message}").show()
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
                val future = target as SettableFuture<Response>
                // Completes the future (and runs its listeners) only if nothing completed it before.
                future.setException(e)
            }
        }
    }

    override fun onResponse(call: Call, response: Response) {
        when (kind) {
            0 -> {
                val target = target as Login
                // The body is read in full before the status check; a null body becomes "[]" and
                // so takes the empty-array path below.
                val result = response.body?.string() ?: "[]"
                if (!response.isSuccessful) {
                    target.runOnUiThread {
                        target.progressBar.visibility = View.GONE
                        AppToast.make(Toast.LENGTH_SHORT, target, "Error al validar suscripción. Intenta más tarde.").show()
                        target.loginButton.isEnabled = true
                    }
                    return
                }

                try {
                    // Leading whitespace is trimmed, so an HTML page returned instead of JSON is
                    // caught here and answered with the inactive-subscription message.
                    if (result.trim().startsWith("<!DOCTYPE") || result.trim().startsWith("<html")) {
                        target.runOnUiThread {
                            target.progressBar.visibility = View.GONE
                            target.loginButton.isEnabled = true
                            AppToast.make(Toast.LENGTH_SHORT, target, "Tu suscripción no está activa o tus dispositivos están llenos.").show()
                        }
                        return
                    }

                    // JSONArray throws on any other non-JSON text, which lands in the catch below
                    // with the not-registered message.
                    val jsonArray = JSONArray(result)
                    if (jsonArray.length() > 0) {
                        val userObj = jsonArray.getJSONObject(0)
                        val deviceNames = mutableListOf<String>()
                        val deviceIds = mutableListOf<String>()
                        // Only slots 1 to 3 are read, and a slot counts when its id key is present
                        // and not null. Example: id_dispositivo1 "a" with device_name1 "TV",
                        // id_dispositivo2 null, and id_dispositivo3 "c" with no name give names
                        // ["a (TV)", "c (N/A)"] and ids ["a", "c"], kept at matching indices.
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
                        // Both lists can be empty when no slot is filled; they are still passed
                        // on, and progressBar and loginButton are not reset in this path.
                        target.runOnUiThread { target.showDeviceSelectionFromArrays(deviceNames, deviceIds) }
                    } else {
                        target.runOnUiThread {
                            target.progressBar.visibility = View.GONE
                            target.loginButton.isEnabled = true
                            AppToast.make(Toast.LENGTH_SHORT, target, "No se encontró información del usuario.").show()
                        }
                    }
                } catch (e: Exception) {
                    target.runOnUiThread {
                        target.progressBar.visibility = View.GONE
                        target.loginButton.isEnabled = true
                        AppToast.make(Toast.LENGTH_SHORT, target, "No eres un usuario registrado. Regístrate en nuestra página web").show()
                    }
                }
            }
            1 -> {
                val target = target as MovieFragment
                if (!response.isSuccessful) {
                    // The failed response is closed here; on success this method does not close
                    // it, because loadMovies reads from its stream.
                    response.close()
                    target.activity?.runOnUiThread {
                        Toast.makeText(target.requireContext(), "Error al obtener películas", Toast.LENGTH_SHORT).show()
                    }
                    return
                }

                // loadMovies runs in a coroutine on the fragment's lifecycleScope; a null body
                // shows the invalid-data toast instead.
                response.body?.charStream()?.let { reader ->
                    target.lifecycleScope.launch {
                        target.loadMovies(reader)
                    }
                } ?: target.activity?.runOnUiThread {
                    Toast.makeText(target.requireContext(), "Datos inválidos del servidor", Toast.LENGTH_SHORT).show()
                }
            }
            2 -> {
                val target = target as SettingsActivity
                // Shows a toast in both outcomes; the body is never read, only closed.
                response.close()
                // isSuccessful reads only the status code, so it still answers after close().
                if (!response.isSuccessful) {
                    target.runOnUiThread {
                        AppToast.make(Toast.LENGTH_SHORT, target, "Error al cerrar el dispositivo.").show()
                    }
                } else {
                    target.runOnUiThread {
                        AppToast.make(Toast.LENGTH_SHORT, target, "Dispositivo removido. Cierra sesión para ingresar en él nuevamente").show()
                    }
                }
            }
            3 -> {
                val target = target as TvFragment
                if (!response.isSuccessful) {
                    response.close()
                    target.activity?.runOnUiThread {
                        Toast.makeText(target.requireContext(), "Error al obtener canales", Toast.LENGTH_SHORT).show()
                    }
                    return
                }

                // Same flow as kind 1, with loadTv reading the stream in the fragment's
                // lifecycleScope.
                response.body?.charStream()?.let { reader ->
                    target.lifecycleScope.launch {
                        target.loadTv(reader)
                    }
                } ?: target.activity?.runOnUiThread {
                    Toast.makeText(target.requireContext(), "Datos inválidos del servidor", Toast.LENGTH_SHORT).show()
                }
            }
            else -> {
                val future = target as SettableFuture<Response>
                // Completes the future (and runs its listeners) only if nothing completed it before.
                future.set(response)
            }
        }
    }

    /**
     * Same rule as getNextLoadPositionUs(): MIN_VALUE entries are ignored, and no result or MAX_VALUE yields
     * MIN_VALUE.
     */
    override fun getBufferedPositionUs(): Long {
        val min = (target as Array<SequenceableLoader>)
            .mapNotNull { it.getBufferedPositionUs().takeIf { pos -> pos != Long.MIN_VALUE } }
            .minOrNull()
        return min?.takeIf { it != Long.MAX_VALUE } ?: Long.MIN_VALUE
    }

    override fun getScaledScrollFactor(): Float {
        val nestedScrollView = target as NestedScrollView
        return -ViewConfigurationCompat.getScaledVerticalScrollFactor(ViewConfiguration.get(nestedScrollView.context), nestedScrollView.context)
    }

    override fun startDifferentialMotionFling(dy: Float): Boolean {
        // A zero velocity starts nothing and returns false, leaving any running fling untouched.
        if (dy == 0.0f) return false
        val nestedScrollView = target as NestedScrollView
        // Stopping first makes the new fling replace any running one.
        stopDifferentialMotionFling()
        // The velocity is truncated toward zero, so 2.9 becomes 2 and -0.5 becomes 0.
        nestedScrollView.fling(dy.toInt())
        return true
    }

    override fun continueLoading(positionUs: Long): Boolean {
        var drained = false
        // Repeats while any loader at or before the position made progress.
        while (true) {
            // Recomputed on each pass, because loaders move their positions as they load.
            val pos = getNextLoadPositionUs()
            if (pos == Long.MIN_VALUE) break
            var progressed = false
            for (track in target as Array<SequenceableLoader>) {
                // Example with positionUs 1000 and loaders at 800 and 2000: the minimum is 800, so
                // only the first loader is asked to load, and the one at 2000 joins only once it
                // becomes the minimum.
                val trackPos = track.getNextLoadPositionUs()
                // An element takes part when its getNextLoadPositionUs() equals the current minimum, or is set and not
                // past positionUs.
                if (trackPos == pos || (trackPos != Long.MIN_VALUE && trackPos <= positionUs)) {
                    // Kotlin's or does not short-circuit, so every matching loader's
                    // continueLoading still runs after one of them returns true.
                    progressed = progressed or track.continueLoading(positionUs)
                }
            }
            drained = drained or progressed
            if (!progressed) break
        }
        // True if any pass made progress. The loop ends on the first pass without progress or when
        // getNextLoadPositionUs() reports MIN_VALUE.
        return drained
    }

    /**
     * Both span lookups always return null.
     */
    fun getSpan(i: Int): AccessibilityNodeInfoCompat? {
        return null
    }

    fun getSpanAt(i: Int): AccessibilityNodeInfoCompat? {
        return null
    }

    override fun getChildAt(i: Int): View? {
        // The index counts the layout manager's attached child views, not adapter positions.
        return (target as RecyclerView.LayoutManager).getChildAt(i)
    }

    override fun getParentStart(): Int {
        // Top padding, matching getParentEnd's use of the vertical axis.
        return (target as RecyclerView.LayoutManager).paddingTop
    }

    override fun getChildEnd(view: View): Int {
        val layoutParams: ViewGroup.MarginLayoutParams = view.layoutParams as RecyclerView.LayoutParams
        // End includes item decorations plus the bottom margin, so decorated bottom 200 with
        // bottomMargin 8 gives 208.
        return (target as RecyclerView.LayoutManager).getDecoratedBottom(view) + layoutParams.bottomMargin
    }
}
