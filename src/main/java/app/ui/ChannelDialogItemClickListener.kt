/*
 * Handles a tap on a channel-picker dialog. The tapped entry, cast to Channel, becomes the
 * activity's current index within its channelList. Its fields are then passed to playChannel, and
 * the dialog is dismissed afterwards.
 */
package app.ui

import android.app.Dialog
import android.view.View
import android.widget.AdapterView
import com.dorridex.tv.Channel
import com.dorridex.tv.PlayerActivity

class ChannelDialogItemClickListener(
    private val channels: List<Any>,
    private val activity: PlayerActivity,
    private val dialog: Dialog
) : AdapterView.OnItemClickListener {
    override fun onItemClick(
        adapter: AdapterView<*>?,
        v: View?,
        position: Int,
        id: Long
    ) {
        val channel = channels[position] as Channel
        with(activity) {
            // indexOf gives -1 when the channel is not in channelList. A null channelList makes
            // the !! throw before playback starts.
            currentIndex = channelList!!.indexOf(channel)
            playChannel(channel.uri, channel.drm_license_url, channel.drm_scheme, channel.name, channel.cookie, channel.xauth, channel.web, channel.headers, channel.check, channel.device_uuid, channel.token_now, channel.cdn_url, channel.location_url, channel.mgm)
        }
        dialog.dismiss()
    }
}
