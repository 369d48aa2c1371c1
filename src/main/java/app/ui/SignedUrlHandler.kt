package app.ui

import android.util.Log
import com.dorridex.tv.PlayerActivity

/**
 * Callback that receives a signed stream URL and passes it unchanged to the activity for playback,
 * along with the DRM and user-agent settings captured at construction.
 */
class SignedUrlHandler(
    val activity: PlayerActivity,
    val streamKey: String,
    val drmLicenseUri: String,
    val drmScheme: String,
    val userAgent: String,
    val mode: Int
) : (String) -> Unit {

    override fun invoke(signedUrl: String) {

        // Every mode plays the URL as received. Mode 3, and any value outside 0..4, also logs the
        // final URL at debug level before playback.
        when (mode) {

            0 -> {
                val usableUrl = signedUrl
                activity.playMediaSource(
                    usableUrl,
                    streamKey,
                    drmLicenseUri,
                    drmScheme,
                    userAgent
                )
            }

            1 -> {
                val usableUrl = signedUrl
                activity.playMediaSource(
                    usableUrl,
                    streamKey,
                    drmLicenseUri,
                    drmScheme,
                    userAgent
                )
            }

            2 -> {
                val usableUrl = signedUrl
                activity.playMediaSource(
                    usableUrl,
                    streamKey,
                    drmLicenseUri,
                    drmScheme,
                    userAgent
                )
            }

            3 -> {
                val usableUrl = signedUrl
                Log.d("NOWTV STREAM_FINAL", usableUrl)
                activity.playMediaSource(
                    usableUrl,
                    streamKey,
                    drmLicenseUri,
                    drmScheme,
                    userAgent
                )
            }

            4 -> {
                val usableUrl = signedUrl
                activity.playMediaSource(
                    usableUrl,
                    streamKey,
                    drmLicenseUri,
                    drmScheme,
                    userAgent
                )
            }

            else -> {
                val usableUrl = signedUrl
                Log.d("NOWTV STREAM_FINAL", usableUrl)
                activity.playMediaSource(
                    usableUrl,
                    streamKey,
                    drmLicenseUri,
                    drmScheme,
                    userAgent
                )
            }
        }
    }
}
