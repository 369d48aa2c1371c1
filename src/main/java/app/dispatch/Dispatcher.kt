/*
 * Adapts one object to many unrelated library callback interfaces: track naming, a single-segment
 * DASH index, a time-offset load callback, a key-request callback, a buffer pool, a content-info
 * builder, drawer accessibility, window insets, RecyclerView child bounds, a decode-job factory,
 * profile-installer results and two HTTP response handlers. Every constructor fixes kind and
 * stores one collaborator in target, and each role's methods cast target to the type that role
 * needs, so calling a role whose type does not match the stored target throws ClassCastException.
 * Where two roles share a method, kind picks the branch: onApplyWindowInsets, onFailure and
 * onResponse. Track naming runs getTrackName through buildRoleFlagLabel and buildTrackLabel, and
 * all of them end in joinNonEmpty, which reads its resources from the same target. The only other
 * shared state is the buffer deque, and acquireBuffer and recycleBuffer both lock on it.
 */
package app.dispatch

import android.content.ClipData
import android.content.ClipDescription
import android.content.Context
import android.content.res.Resources
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.ContentInfo
import android.view.View
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.lifecycleScope
import androidx.profileinstaller.ProfileInstallReceiver
import app.ui.ErrorReportRunnable
import app.ui.UiStepRunnable
import app.ui.loadSeries
import app.ui.MultiPurposeCallback
import app.ui.SerieErrorRunnable
import app.ui.SettingsErrorRunnable
import app.ui.SettingsToastRunnable
import app.ui.UpdateResultRunnable
import com.dorridex.tv.R
import com.dorridex.tv.SerieFragment
import com.dorridex.tv.SettingsActivity
import com.google.android.material.appbar.CollapsingToolbarLayout
import kotlinx.coroutines.launch
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import org.json.JSONArray
import org.json.JSONObject
import androidx.core.util.Pools
import androidx.core.view.ContentInfoCompat
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.accessibility.AccessibilityViewCommand
import androidx.core.view.inputmethod.InputContentInfoCompat
import androidx.profileinstaller.ProfileInstaller
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.util.pool.FactoryPools
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.Format
import com.google.android.exoplayer2.drm.ExoMediaDrm
import com.google.android.exoplayer2.drm.MediaDrmCallback
import com.google.android.exoplayer2.source.dash.DashSegmentIndex
import com.google.android.exoplayer2.source.dash.manifest.RangedUri
import com.google.android.exoplayer2.ui.TrackNameProvider
import com.google.android.exoplayer2.upstream.Loader
import com.google.android.exoplayer2.util.MimeTypes
import com.google.android.exoplayer2.util.ParsableByteArray
import com.google.android.exoplayer2.util.SntpClient
import com.google.android.exoplayer2.util.Util
import com.google.android.material.appbar.AppBarInsetsAccess
import java.io.IOException
import java.util.ArrayDeque
import java.util.ArrayList
import java.util.ConcurrentModificationException
import java.util.LinkedHashMap
import java.util.Locale
import java.util.Objects
import java.util.UUID
import java.util.regex.Matcher
import stubs.lib.ContentInfoBuilderCompat
import stubs.lib.DecodeJob
import stubs.lib.DecodeJobFactory
import stubs.lib.DiskCacheProvider
import stubs.lib.EdgeToEdgeBottomSheetDialog
import stubs.lib.EdgeToEdgeCallback
import stubs.lib.OffsetSource
import stubs.lib.OffsetValue
import stubs.lib.TimedValue
import stubs.lib.UnshiftedValue
import stubs.lib.ViewBoundsCallback
import stubs.lib.WriteLock

/**
 * One object serving many callback roles; [kind] selects the role where several roles share a method.
 */
class Dispatcher : TrackNameProvider, ContentInfoBuilderCompat, ProfileInstaller.DiagnosticsCallback, Callback, Loader.Callback<Loader.Loadable>, ViewBoundsCallback, FactoryPools.Factory<Any>, OnApplyWindowInsetsListener, MediaDrmCallback, AccessibilityViewCommand, DashSegmentIndex
{
    // Set once by a constructor and read by onApplyWindowInsets, onFailure and onResponse to
    // choose a branch.
    val kind: Int
    // The single collaborator that every role casts to its own expected type.
    var target: Any? = null

    // Callers must use kind 19 before calling acquireBuffer or recycleBuffer, because any other
    // kind stores a map and the deque cast then fails.
    constructor(kind: Int) {
        this.kind = kind
        // Kind 19 is the buffer pool used by acquireBuffer and recycleBuffer, and kind 25 holds
        // a 10-byte ParsableByteArray. Every other kind gets an access-ordered LinkedHashMap, whose iteration order
        // follows the most recent access rather than insertion.
        target = when(kind) {
            19 -> ArrayDeque<WriteLock>()
            25 -> ParsableByteArray(10)
            else -> LinkedHashMap<Any?, Any?>(0, 0.75f, true)
        }
    }

    // Kind 0 holds the Resources that getTrackName, buildRoleFlagLabel, buildTrackLabel and
    // joinNonEmpty cast target to.
    constructor(resources: Resources) {
        kind=0
        target=resources
    }

    // Kind 3 wraps the platform ContentInfo.Builder, which exists from API 31. The setters below
    // change this one builder, so they must run before build() to have any effect.
    constructor(data: ClipData, source: Int)
    {
        kind=3
        target= ContentInfo.Builder(data,source)
    }

    constructor(uri: Uri, description: ClipDescription, linkUri: Uri?) {
        kind=9
        // InputContentInfoCompat picks its own implementation below and from API 25 (N_MR1)
        target=InputContentInfoCompat(uri,description,linkUri)
    }

    //Regexps stuff!

    constructor(matcher: Matcher, input: String) {
        kind=14
        target=matcher
    }

    constructor(kind: Int, flag: Boolean) {
        this.kind=kind
        target=null
    }

    // General form for roles whose collaborator is built elsewhere, such as a time-sync callback,
    // a RangedUri, a key response, a DrawerLayout, a LayoutManager, a DecodeJobFactory, a
    // ProfileInstallReceiver or one of the HTTP targets.
    constructor(kind: Int, target: Any?)
    {
        this.kind=kind
        this.target=target
    }

    constructor(context: Context) {
        this.kind=20
        target=MultiPurposeCallback(16, context)
    }

    //dash stuff
    override fun onLoadCompleted(
        loadable: Loader.Loadable,
        positionMs: Long,
        durationMs: Long) {
        // The loadable and both times are ignored, so the outcome depends only on SntpClient's
        // process-wide initialized flag.
        val dash = target as SntpClient.InitializationCallback
        val initialized = SntpClient.isInitialized()
        // The flag is read under SntpClient's lock. When it is false, the load is
        // reported as failed with a wrapped IOException instead of calling dash.onInitialized().
        if (!initialized) {
            val e1 = IOException(ConcurrentModificationException())
            // DashMediaSource's callback logs "Failed to resolve time offset." and processes the manifest again.
            dash.onInitializationFailed(e1)
        } else {
            dash.onInitialized()
        }
    }


    override fun onLoadError(
        loadable: Loader.Loadable,
        positionMs: Long,
        durationMs: Long,
        error: IOException,
        errorCount: Int): Loader.LoadErrorAction {
        val callback = (target as SntpClient.InitializationCallback)
        // DashMediaSource's callback logs "Failed to resolve time offset." and processes the manifest again.
        callback.onInitializationFailed(error)
        // Every load error is passed to onInitializationFailed before the same result object is
        // returned. The error count does not change the outcome.
        return Loader.DONT_RETRY
    }

    // Reports an explicit index; the constant answers below describe exactly one segment.
    override fun isExplicit() : Boolean = true

    override fun onLoadCanceled(
        loadable: Loader.Loadable,
        positionMs: Long,
        durationMs: Long,
        flag: Boolean
    ) {
//nothing
    }

    override fun getFirstSegmentNum(): Long =0L

    // UnshiftedValue instances pass through unchanged. Any other value is wrapped with the negated
    // source offset, so an offset of 500 gives OffsetValue(-500, d).
    fun withOffset(d: TimedValue): TimedValue {

        return if (d is UnshiftedValue) d
        else OffsetValue(- (target as OffsetSource).offset(), d)
    }

    //Format stuff

    fun buildTrackLabel(format: Format): String {
        // Builds the language part of a label, capitalised in the display locale, plus the
        // role-flag labels. If both are empty it falls back to format.label, or to "" when that is
        // also empty.
        val language = format.language
        val role=format.label
        var languageName = ""
        if (!TextUtils.isEmpty(language) && "und" != language) {
            // From SDK 21, forLanguageTag parses full tags such as "pt-BR". Before that, the
            // Locale constructor treats the whole string as the language.
            val displayLanguage: Locale =
                if (Util.SDK_INT >= 21)
                    Locale.forLanguageTag(language)
                else Locale(language)
            val defaultDisplayLocale: Locale =
                if (Util.SDK_INT >= 24)
                    Util.getDefaultDisplayLocale()
                else Locale.getDefault()
            languageName = displayLanguage.getDisplayName(defaultDisplayLocale)
            if (!TextUtils.isEmpty(languageName)) {
                try {
                    // Capitalises the first code point rather than the first char, so a surrogate
                    // pair is never split. For example, "français" becomes "Français".
                    val firstCodePointLen = languageName.offsetByCodePoints(0, 1)
                    languageName = (languageName.substring(0, firstCodePointLen)
                        .uppercase(defaultDisplayLocale)
                            ) + languageName.substring(firstCodePointLen)
                } catch (e: IndexOutOfBoundsException) {
                    // Should never happen.
                }
            }
        }
        var trackName = joinNonEmpty(languageName, buildRoleFlagLabel(format))
        if (TextUtils.isEmpty(trackName)) {
            trackName = if (TextUtils.isEmpty(role)) "" else role!!
        }
        return trackName
    }

    fun buildRoleFlagLabel(format: Format): String {
        val resources=target as Resources
        // Each set bit of format.roleFlags adds one label, always in the order alternate, supplementary,
        // commentary, closed captions. Either caption bit is enough for the captions label.
        var trackName = if (format.roleFlags and C.ROLE_FLAG_ALTERNATE != 0) (resources.getString(R.string.exo_track_role_alternate)) else ""
        if (format.roleFlags and C.ROLE_FLAG_SUPPLEMENTARY != 0) {
            trackName = joinNonEmpty(
                trackName, resources.getString(R.string.exo_track_role_supplementary))
        }
        if (format.roleFlags and C.ROLE_FLAG_COMMENTARY != 0) {
            trackName = joinNonEmpty(trackName, resources.getString(R.string.exo_track_role_commentary))
        }
        // For example, with SUPPLEMENTARY and CAPTION set, the result is
        // joinNonEmpty(supplementary label, closed-captions label).
        if (format.roleFlags and (C.ROLE_FLAG_CAPTION or C.ROLE_FLAG_DESCRIBES_MUSIC_AND_SOUND) != 0) {
            trackName = joinNonEmpty(trackName, resources.getString(R.string.exo_track_role_closed_captions))
        }
        return trackName
    }

    // Builds a label from the inferred track type. Video gets roles, resolution and bitrate; audio
    // gets language, channel layout and bitrate; any other type gets only the language label. An
    // empty result becomes the unknown-track string.
    override fun getTrackName(format: Format): String {
        val resources=target as Resources
        val codec=format.sampleMimeType
        val bitrate = format.bitrate
        val channelCount = format.channelCount
        val height = format.height
        val width = format.width
        val codecs = format.codecs
        var trackType = MimeTypes.getTrackType(codec)
        // Inference order matters here. The codec comes first, then the codecs string, then any
        // known dimension. If neither the channel count nor format.sampleRate is set, the type is unknown;
        // anything else is treated as audio.
        if (trackType == C.TRACK_TYPE_UNKNOWN) {
            trackType = if (MimeTypes.getVideoMediaMimeType(codecs) != null) {
                C.TRACK_TYPE_VIDEO
            } else if (MimeTypes.getAudioMediaMimeType(codecs) != null) {
                C.TRACK_TYPE_AUDIO
            } else if (width != Format.NO_VALUE || height != Format.NO_VALUE) {
                C.TRACK_TYPE_VIDEO
            } else if (channelCount == Format.NO_VALUE && format.sampleRate == Format.NO_VALUE) {
                C.TRACK_TYPE_UNKNOWN
            } else {
                C.TRACK_TYPE_AUDIO
            }
        }
        val trackName: String = when (trackType) {
            // The bitrate is passed in megabits as a float, so 2,500,000 becomes 2.5f. The
            // resolution is added only when both width and height are known.
            C.TRACK_TYPE_VIDEO -> joinNonEmpty(
                buildRoleFlagLabel(format),
                if (width != Format.NO_VALUE && height != Format.NO_VALUE) resources.getString(R.string.exo_track_resolution, width, height) else "",
                if (bitrate != Format.NO_VALUE) resources.getString(R.string.exo_track_bitrate, bitrate / 1E06f) else ""
            )
            C.TRACK_TYPE_AUDIO -> joinNonEmpty(
                buildTrackLabel(format),
                if (channelCount != Format.NO_VALUE && channelCount >= 1) {
                    when (channelCount) {
                        1 -> resources.getString(R.string.exo_track_mono)
                        2 -> resources.getString(R.string.exo_track_stereo)
                        6, 7 -> resources.getString(R.string.exo_track_surround_5_point_1)
                        8 -> resources.getString(R.string.exo_track_surround_7_point_1)
                        else -> resources.getString(R.string.exo_track_surround)
                    }
                } else "",
                if (bitrate != Format.NO_VALUE) resources.getString(R.string.exo_track_bitrate, bitrate / 1E06f) else ""
            )
            else -> buildTrackLabel(format)
        }
        return if (trackName.isEmpty()) {
            resources.getString(R.string.exo_track_unknown)
        }
        else trackName
    }

    // Skips empty items and folds the rest pairwise through the exo_item_list format. For ("A",
    // "", "B"), the result is "A" after the first item and then getString(exo_item_list, "A",
    // "B"). A fourth item would wrap that result again.
    fun joinNonEmpty(vararg items: String): String {
        var concatenatedItems = ""
        for (item in items) {
            if (item.isNotEmpty()) {
                concatenatedItems = if(TextUtils.isEmpty(concatenatedItems)) {
                    item
                } else {
                    (target as Resources).getString(R.string.exo_item_list, concatenatedItems, item)
                }
            }
        }
        return concatenatedItems
    }

    // Index answers for a single segment: number 0, start time 0, count 1, duration equal to the
    // given period duration, and no known next-segment time.
    override fun getSegmentNum(position: Long, duration: Long): Long {
        return 0L
    }

    override fun getTimeUs(position: Long): Long {
        return 0L
    }

    override fun getNextSegmentAvailableTimeUs(position: Long, duration: Long): Long {
        return C.TIME_UNSET
    }

    override fun getSegmentCount(position: Long) : Long = 1L

    override fun getAvailableSegmentCount(position: Long, duration: Long): Long {
        return 1L
    }

    override fun getDurationUs(position: Long, duration: Long): Long {
        return duration
    }

    override fun getFirstAvailableSegmentNum(position: Long, duration: Long): Long {
        return 0L
    }

    // The only segment's location is the stored RangedUri, whatever position is asked for.
    override fun getSegmentUrl(position: Long): RangedUri {
        return target as RangedUri
    }

    //LicenseServer stuff
    override fun executeProvisionRequest(uuid: UUID, request: ExoMediaDrm.ProvisionRequest): ByteArray {
        // Provisioning is not supported, and every request throws.
        throw UnsupportedOperationException()
    }

    override fun executeKeyRequest(uuid: UUID, request: ExoMediaDrm.KeyRequest): ByteArray {
        // The stored target is returned whatever the uuid and request are; the cast fails when no
        // target was given.
        return target as ByteArray
    }

    //Buffer stuff
    fun acquireBuffer(): WriteLock {
        // poll() returns null on an empty pool, so a fresh WriteLock is allocated instead. The deque
        // itself is the lock for both acquiring and recycling.
        val buffer= synchronized(target as ArrayDeque<WriteLock>) {(target as ArrayDeque<WriteLock>).poll()}
        return buffer ?: WriteLock()
    }

    fun recycleBuffer(buffer: WriteLock) {
        synchronized(target as ArrayDeque<WriteLock>) {
            // The pool keeps at most 10 buffers. A recycled buffer that finds the pool full is not
            // stored, and the next acquire then allocates a fresh one.
            if((target as ArrayDeque<WriteLock>).size < 10) {
                (target as ArrayDeque<WriteLock>).offer(buffer)
            }
        }
    }

    // Builds the platform ContentInfo and converts it into the compat type callers expect.
    override fun build(): ContentInfoCompat {
        return ContentInfoCompat.toContentInfoCompat((target as ContentInfo.Builder).build())
    }

    override fun setExtras(bundle: Bundle?) {
        (target as ContentInfo.Builder).setExtras(bundle)
    }

    override fun setLinkUri(uri: Uri?) {
        (target as ContentInfo.Builder).setLinkUri(uri)
    }

    override fun setFlags(i: Int) {
        (target as ContentInfo.Builder).setFlags(i)
    }

    // Closes the given drawer only if it is open and not locked open. Returning false tells the
    // accessibility framework the command was not handled.
    override fun perform(view: View, arguments: AccessibilityViewCommand.CommandArguments?): Boolean {
        val drawerLayout = target as DrawerLayout
        if (drawerLayout.isDrawerOpen(view) && drawerLayout.getDrawerLockMode(view) != DrawerLayout.LOCK_MODE_LOCKED_OPEN) {
            drawerLayout.closeDrawer(view)
            return true
        }
        return false
    }

    override fun onApplyWindowInsets(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        when (kind) {
            17 -> {
                val toolbarLayout = target as CollapsingToolbarLayout
                val newInsets: WindowInsetsCompat? = if (toolbarLayout.fitsSystemWindows) insets else null
                // Insets are stored only when the toolbar fits system windows; otherwise null is
                // stored. A layout pass is requested only when the stored value changes, so
                // repeated identical dispatches cost nothing.
                if (!Objects.equals(AppBarInsetsAccess.getLastInsets(toolbarLayout), newInsets)) {
                    AppBarInsetsAccess.setLastInsets(toolbarLayout, newInsets)
                    toolbarLayout.requestLayout()
                }
                // Consuming the system window insets keeps child views from applying them again.
                return insets.consumeSystemWindowInsets()
            }
            else -> {
                // The branch for every kind other than 17. It treats target as the bottom-sheet
                // dialog and rebuilds its edge-to-edge callback from the latest insets, which it
                // then returns unconsumed.
                val dialog = target as EdgeToEdgeBottomSheetDialog
                val previous = dialog.edgeToEdgeCallback
                // The previous callback is removed before a new one is created, so repeated insets
                // dispatches do not pile callbacks onto the behavior.
                if (previous != null) {
                    dialog.behavior.removeBottomSheetCallback(previous)
                }
                val edgeCallback = EdgeToEdgeCallback(dialog.bottomSheet, insets)
                dialog.edgeToEdgeCallback = edgeCallback
                // The callback gets the dialog's window before it is registered with the behavior.
                edgeCallback.setWindow(dialog.window)
                val behavior = dialog.behavior
                val current = dialog.edgeToEdgeCallback
                // addBottomSheetCallback's contains check keeps the list free of duplicates if the same callback is
                // added twice.
                behavior.addBottomSheetCallback(current)
                return insets
            }
        }
    }

    // Together, these bounds describe the parent's padded content area and each child's box,
    // including decorations and margins. For example, with width 1080 and paddingRight 24, the end
    // is 1056.
    override fun getParentEnd(): Int {
        val layoutManager = target as RecyclerView.LayoutManager
        return layoutManager.width - layoutManager.paddingRight
    }

    // The child's start is its decorated left edge minus its left margin, so the margin counts as
    // part of the child.
    override fun getChildStart(view: View): Int {
        val layoutParams = view.layoutParams as RecyclerView.LayoutParams
        return (target as RecyclerView.LayoutManager).getDecoratedLeft(view) - layoutParams.leftMargin
    }

    override fun getChildAt(i: Int): View? {
        return (target as RecyclerView.LayoutManager).getChildAt(i)
    }

    override fun getParentStart(): Int {
        return (target as RecyclerView.LayoutManager).paddingLeft
    }

    // The child's end is its decorated right edge plus its right margin, which mirrors
    // getChildStart.
    override fun getChildEnd(view: View): Int {
        val layoutParams = view.layoutParams as RecyclerView.LayoutParams
        return (target as RecyclerView.LayoutManager).getDecoratedRight(view) + layoutParams.rightMargin
    }

    // Creates a new DecodeJob from the factory's disk cache provider and pool whenever the pool
    // asks for a new instance.
    override fun create(): Any {
        val holder = target as DecodeJobFactory
        return DecodeJob(holder.diskCacheProvider as DiskCacheProvider?, holder.pool as Pools.Pool<*>?)
    }

    //installer stuff
    override fun onDiagnosticReceived(code: Int, data: Any?) {
        // Every diagnostic produces the same debug line; neither the code nor the data is read.
        Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED")
    }

    // Maps each result code to its constant name for logging; codes 9 and any unlisted code log an
    // empty message. The code is then stored on the receiver target.
    override fun onResultReceived(resultCode: Int, throwable: Any?) {
            val value = when(resultCode) {
                1 -> "RESULT_INSTALL_SUCCESS"
                2 -> "RESULT_ALREADY_INSTALLED"
                3 -> "RESULT_UNSUPPORTED_ART_VERSION"
                4 -> "RESULT_NOT_WRITABLE"
                5 -> "RESULT_DESIRED_FORMAT_UNSUPPORTED"
                6 -> "RESULT_BASELINE_PROFILE_NOT_FOUND"
                7 -> "RESULT_IO_EXCEPTION"
                8 -> "RESULT_PARSE_EXCEPTION"
                10 -> "RESULT_INSTALL_SKIP_FILE_SUCCESS"
                11 -> "RESULT_DELETE_SKIP_FILE_SUCCESS"
                else -> ""
            }
            // Only codes 6, 7 and 8 log at error level with the throwable attached; every other
            // code logs at debug level without it.
            if(resultCode==6||resultCode==7||resultCode==8) {
                Log.e("ProfileInstaller", value,throwable as Throwable?)
            }else{
                Log.d("ProfileInstaller", value)
            }
            (target as ProfileInstallReceiver).resultCode = resultCode
        }

    // HTTP callbacks: kind 6 serves SerieFragment, other kinds SettingsActivity
    override fun onFailure(call: Call, e: IOException) {
        // Kind 6 routes to the series fragment, and every other kind routes to the settings
        // activity. Each posts its error runnable to the UI thread, because OkHttp calls this on a
        // background thread.
        when (kind) {
            6 -> {
                val serieFragment = target as SerieFragment
                // If the fragment is detached and activity is null, nothing is posted and only the
                // stack trace is printed.
                serieFragment.activity?.runOnUiThread(SerieErrorRunnable(serieFragment,0))
                e.printStackTrace()
            }
            else -> {
                val activity=target as SettingsActivity

                activity.runOnUiThread(SettingsErrorRunnable(activity,e,1))
            }
        }
    }

    // Uses the same kind split as onFailure. A response that is not successful is closed before an
    // error is posted, so its connection is released.
    override fun onResponse(call: Call, response: Response) {
        when (kind) {
            6 -> {
                val serieFragment = target as SerieFragment
                if (!response.isSuccessful) {
                    response.close()
                    serieFragment.activity?.runOnUiThread(SerieErrorRunnable(serieFragment,1))
                } else {
                    val body = response.body
                    // The body's character stream goes to loadSeries in the fragment's
                    // lifecycleScope, which is cancelled when the fragment is destroyed. A null
                    // body posts UpdateResultRunnable instead.
                    if (body != null) {
                        val data = body.charStream()
                        serieFragment.lifecycleScope.launch { serieFragment.loadSeries(data) }
                    }
                    else serieFragment.activity?.runOnUiThread(UpdateResultRunnable(3))
                }
            }
            else -> {
                val activity=target as SettingsActivity
                if (!response.isSuccessful) {
                    response.close()
                    activity.runOnUiThread(
                        SettingsToastRunnable(
                            activity,
                            2
                        )
                    )
                } else {
                    // string() reads the whole body and closes it. Any exception from reading or
                    // parsing, including a body that is not a JSON array, is reported through
                    // ErrorReportRunnable.
                    try {
                        val responseData = response.body?.string()
                        val jsonArray = JSONArray(responseData)
                        if (jsonArray.length() > 0) {
                            val userObj: JSONObject = jsonArray.getJSONObject(0)
                            val deviceNames = ArrayList<String>()
                            val deviceIds = ArrayList<String>()
                            // Only the first array element is read, and it is checked for three
                            // numbered slots. A slot counts only when its id key exists and is not
                            // null. A missing name shows as "N/A", so id "abc" with no name
                            // becomes "abc (N/A)".
                            for (i in 1..3) {
                                val idKey = "id_dispositivo$i"
                                val nameKey = "device_name$i"
                                if (userObj.has(idKey) && !userObj.isNull(idKey)) {
                                    val deviceId = userObj.getString(idKey)
                                    val deviceName = userObj.optString(nameKey, "N/A")
                                    deviceNames.add("$deviceId ($deviceName)")
                                    deviceIds.add(deviceId)
                                }
                            }
                            // The display strings and raw ids are built in the same order, so
                            // index i in one list matches index i in the other.
                            activity.runOnUiThread(UiStepRunnable(activity, deviceNames, deviceIds, 5))
                        } else activity.runOnUiThread(SettingsToastRunnable(activity, 3))
                    } catch (e1: Exception) {
                        activity.runOnUiThread(ErrorReportRunnable(19, activity, e1))
                    }
                }
            }
        }
    }

}
