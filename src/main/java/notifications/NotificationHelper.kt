package notifications

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.os.Build
import androidx.core.app.NotificationCompat
import app.utils.AppPreferences
import com.welratec.trakzeelocal.R
import welratec.trakzee.main.SplashScreenActivity

/**
 * Builds the notifications of the server's push messages (alerts). A tap opens the app at its
 * start, with the alert's vehicle in the extras.
 */
class NotificationHelper(private val context: Context) {

    fun getNotificationManager(): NotificationManager =
        context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    /**
     * [sound] "no sound" gives a silent notification (its own channel); any other value the
     * default notification sound. A voice message is shown below the text.
     */
    fun buildNotification(
        preferences: AppPreferences,
        title: String,
        message: String,
        sound: String,
        voiceMessage: String,
        alertType: Int,
        vehicleId: Int,
        vehicleNo: String,
        attachmentUrl: String
    ): NotificationCompat.Builder {
        val silent = sound == "no sound"
        val channelId = if (silent) CHANNEL_SILENT else CHANNEL_ALERTS
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val importance = if (silent) NotificationManager.IMPORTANCE_LOW else NotificationManager.IMPORTANCE_HIGH
            getNotificationManager().createNotificationChannel(
                NotificationChannel(channelId, context.getString(R.string.master_notification), importance)
            )
        }
        val intent = Intent(context, SplashScreenActivity::class.java)
            .putExtra("alert_type", alertType)
            .putExtra("vehicle_id", vehicleId)
            .putExtra("vehicle_no", vehicleNo)
            .putExtra("attachment_url", attachmentUrl)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        val pendingIntent = PendingIntent.getActivity(
            context, vehicleId, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        val text = if (voiceMessage.isEmpty()) message else "$message\n$voiceMessage"
        val builder = NotificationCompat.Builder(context, channelId)
            .setSmallIcon(R.drawable.ic_icon_default)
            .setContentTitle(title)
            .setContentText(message)
            .setStyle(NotificationCompat.BigTextStyle().bigText(text))
            .setAutoCancel(true)
            .setContentIntent(pendingIntent)
        if (!silent) builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
        return builder
    }

    companion object {
        private const val CHANNEL_ALERTS = "alerts"
        private const val CHANNEL_SILENT = "alerts_silent"
    }
}
