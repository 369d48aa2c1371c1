/*
 * Callback that receives a signed URL and starts playback through activity.playMediaSource with
 * streamKey, DRM license URI, scheme and user agent. Here the URL comes first and streamKey sits
 * in the second slot, where CookieHandler passes the DRM license URI. The user agent goes last,
 * and no merged params are built.
 */
package app.ui

import android.util.Log
import com.dorridex.tv.PlayerActivity

class SignedUrlHandler(
    val activity: PlayerActivity,
    val streamKey: String,
    val drmLicenseUri: String,
    val drmScheme: String,
    val userAgent: String,
    val mode: Int
) : (String) -> Unit {

    override fun invoke(signedUrl: String) {

        // Modes 0, 1, 2 and 4 make the same call. Mode 3 and any mode outside 0 to 4 also write
        // the full signed URL to the debug log before playing. Example: mode 7 logs, then plays.
        when (mode) {

            0 -> {
                activity.playMediaSource(
                    signedUrl,
                    streamKey,
                    drmLicenseUri,
                    drmScheme,
                    userAgent
                )
            }

            1 -> {
                activity.playMediaSource(
                    signedUrl,
                    streamKey,
                    drmLicenseUri,
                    drmScheme,
                    userAgent
                )
            }

            2 -> {
                activity.playMediaSource(
                    signedUrl,
                    streamKey,
                    drmLicenseUri,
                    drmScheme,
                    userAgent
                )
            }

            3 -> {
                Log.d("NOWTV STREAM_FINAL", signedUrl)
                activity.playMediaSource(
                    signedUrl,
                    streamKey,
                    drmLicenseUri,
                    drmScheme,
                    userAgent
                )
            }

            4 -> {
                activity.playMediaSource(
                    signedUrl,
                    streamKey,
                    drmLicenseUri,
                    drmScheme,
                    userAgent
                )
            }

            else -> {
                Log.d("NOWTV STREAM_FINAL", signedUrl)
                activity.playMediaSource(
                    signedUrl,
                    streamKey,
                    drmLicenseUri,
                    drmScheme,
                    userAgent
                )
            }
        }
    }
}
