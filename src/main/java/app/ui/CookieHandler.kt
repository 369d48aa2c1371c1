/*
 * Callback that receives a cookie value and starts playback with it. It merges the value under the
 * key "Hdntl" into the params named by cookieName through PlayerActivity.mergeJsonParams. It then
 * hands the stream URL, DRM license URI, scheme, user agent and merged params to
 * activity.playMediaSource.
 */
package app.ui

import com.dorridex.tv.PlayerActivity

class CookieHandler(
    val mode: Int,
    val activity: PlayerActivity,
    val cookieName: String,
    val streamUrl: String,
    val drmLicenseUri: String,
    val drmScheme: String?,
    val userAgent: String?
) : (String) -> Unit {

    override fun invoke(cookieValue: String) {
        // Mode 0 and every other mode run the same steps, so mode does not change the result.
        when (mode) {

            0 -> {
                val mergedParams = PlayerActivity.mergeJsonParams(
                    cookieName,
                    mapOf(
                        "Hdntl" to cookieValue
                    )
                )
                activity.playMediaSource(
                    streamUrl,
                    drmLicenseUri,
                    drmScheme,
                    userAgent,
                    mergedParams
                )
            }

            else -> {
                val mergedParams = PlayerActivity.mergeJsonParams(
                    cookieName,
                    mapOf(
                        "Hdntl" to cookieValue
                    )
                )
                activity.playMediaSource(
                    streamUrl,
                    drmLicenseUri,
                    drmScheme,
                    userAgent,
                    mergedParams
                )
            }
        }
    }
}
