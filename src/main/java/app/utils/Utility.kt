package app.utils

import android.app.Activity
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.media.RingtoneManager
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import welratec.trakzee.models.SpinnerItem

/**
 * Screen-level helpers of a BaseActivity, reached through its `utility` property: the status-bar
 * colour and the alarm sound of alert screens.
 */
class Utility(private val activity: Activity) {

    private var alarmPlayer: MediaPlayer? = null

    fun setStatusBarColor(activity: Activity, @ColorRes color: Int) {
        activity.window.statusBarColor = ContextCompat.getColor(activity, color)
    }

    /** Loads the device's alarm tone (or its notification tone) so playAlarmSound can start at once. */
    fun prepareAlarmSound() {
        if (alarmPlayer != null) return
        val uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)
            ?: RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION) ?: return
        val player = MediaPlayer()
        alarmPlayer = runCatching {
            player.apply {
                setAudioAttributes(AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_ALARM).build())
                setDataSource(activity, uri)
                isLooping = true
                prepare()
            }
        }.onFailure { player.release() }.getOrNull()
    }

    /** Plays the alarm in a loop until stopAlarmSound. */
    fun playAlarmSound() {
        prepareAlarmSound()
        alarmPlayer?.start()
    }

    /** Schedule-command pickers: validity offers the first 15 hour entries, the execution hour the first 60. */
    fun buildHourList(hourItems: List<SpinnerItem>, isValidity: Boolean): ArrayList<SpinnerItem> =
        ArrayList(hourItems.take(if (isValidity) 15 else 60).map { SpinnerItem(it.spinnerId, it.spinnerText) })

    /** Days 1 to 31 of a month, each id equal to its text. */
    fun getMonthDays(): ArrayList<SpinnerItem> =
        ArrayList((1..31).map { SpinnerItem(it.toString(), it.toString()) })

    fun stopAlarmSound() {
        alarmPlayer?.let {
            if (it.isPlaying) it.stop()
            it.release()
        }
        alarmPlayer = null
    }
}
