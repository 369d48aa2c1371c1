/*
 * Callback that takes a cookie result and a final URL, then starts playback on that URL. It merges
 * xauthToken under "xauthorization" and the result under "Cookie" into the params named by
 * cookieName. Those params go to activity.playMediaSource along with the DRM license URI, scheme
 * and user agent. The stream URL comes from the callback argument, not from a field.
 */
package app.ui

import com.dorridex.tv.PlayerActivity

class CookieResultHandler(
    val mode: Int,
    val activity: PlayerActivity,
    val xauthToken: String,
    val cookieName: String,
    val drmLicenseUri: String,
    val drmScheme: String?,
    val userAgent: String?
) : (String, String) -> Unit {

    override fun invoke(cookieResult: String, finalUrl: String) {
        // Both branches are identical, so any mode gives the same call.
        when (mode) {

            0 -> {
                val mergedParams = PlayerActivity.mergeJsonParams(
                    cookieName,
                    mapOf(
                        "xauthorization" to xauthToken,
                        "Cookie" to cookieResult
                    )
                )
                activity.playMediaSource(
                    finalUrl,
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
                        "xauthorization" to xauthToken,
                        "Cookie" to cookieResult
                    )
                )
                activity.playMediaSource(
                    finalUrl,
                    drmLicenseUri,
                    drmScheme,
                    userAgent,
                    mergedParams
                )
            }
        }
    }
}
