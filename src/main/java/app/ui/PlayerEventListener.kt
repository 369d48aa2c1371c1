package app.ui

import android.os.CountDownTimer
import android.view.View
import android.widget.TextView
import android.widget.Toast
import com.dorridex.tv.PlayerActivity
import com.dorridex.tv.R
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player

/**
 * Player listener by kind: 0 shows the loading indicator while buffering and hides it when the
 * stream plays or ends; 1 hides it and reports a playback error; 2, for a series ("esSerie"), counts
 * down in nextEpisodeCountdown when an episode ends and then plays the next one, unless
 * cancelNextEpisodeCountdown ran meanwhile.
 */
class PlayerEventListener(val activity: PlayerActivity, val kind: Int) : Player.Listener {

    override fun onPlaybackStateChanged(playbackState: Int) {
        when (kind) {
            0 -> activity.loadingView?.visibility =
                if (playbackState == Player.STATE_BUFFERING) View.VISIBLE else View.GONE

            2 -> if (playbackState == Player.STATE_ENDED) startNextEpisodeCountdown()
        }
    }

    override fun onPlayerError(error: PlaybackException) {
        if (kind == 1) {
            activity.loadingView?.visibility = View.GONE
            AppToast.make(Toast.LENGTH_LONG, activity, "Error al reproducir: ${error.errorCodeName}").show()
        }
    }

    private fun startNextEpisodeCountdown() {
        if (!activity.intent.getBooleanExtra("esSerie", false)) return
        val episodes = activity.channelList ?: return
        // The last episode has no next one.
        if (activity.currentIndex + 1 >= episodes.size) return
        val countdownView = activity.findViewById<TextView>(R.id.nextEpisodeCountdown) ?: return

        activity.countdownTimer?.cancel()
        activity.countdownCancelled = false
        countdownView.visibility = View.VISIBLE
        activity.countdownTimer = object : CountDownTimer(10_000L, 1_000L) {
            override fun onTick(millisUntilFinished: Long) {
                countdownView.text = "Siguiente episodio en ${(millisUntilFinished + 999) / 1000}"
            }

            override fun onFinish() {
                countdownView.visibility = View.GONE
                activity.countdownTimer = null
                if (!activity.countdownCancelled) activity.playNextChannel()
            }
        }.start()
    }
}
