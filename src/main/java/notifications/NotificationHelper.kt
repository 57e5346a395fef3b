/*
 * Builds the app's notifications. buildNotification picks a channel from the sound setting and
 * creates it on Android 8+. It checks the parked-vehicle ids from preferences and broadcasts a
 * violation at once, then returns the builder with a tap intent; it does not post the
 * notification. notifyExpiredObjects builds and posts its notification itself. Its three actions
 * are broadcasts to ExpiredVehicleNotificationReceiver carrying the support contacts and the
 * notification id.
 */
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
import welratec.trakzee.main.parkingmode.ParkingViolationActivity
import welratec.trakzee.receiver.ExpiredVehicleNotificationReceiver

/**
 * Builds the notifications of the server's push messages (alerts). A tap opens the app at its
 * start, with the alert's vehicle in the extras (a parked vehicle's alert: its violation screen).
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
        // The match is exact and case-sensitive: "No Sound" counts as a normal alert.
        val silent = sound == "no sound"
        val channelId = if (silent) CHANNEL_SILENT else CHANNEL_ALERTS
        // Channels exist only on Android 8+. Creating a channel whose id already exists does not
        // change its importance, so each id keeps the importance it was first created with.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val importance = if (silent) NotificationManager.IMPORTANCE_LOW else NotificationManager.IMPORTANCE_HIGH
            getNotificationManager().createNotificationChannel(
                NotificationChannel(channelId, context.getString(R.string.master_notification), importance)
            )
        }
        // An alert on a vehicle the user parked (parking mode on) is a parking violation: a tap opens the violation
        // screen, and one already open adds the vehicle.
        val violation = vehicleId.toString() in preferences.getParkingVehicleIds()
        // The broadcast goes out while the notification is being built, not when it is tapped.
        // setPackage limits it to this app's own receivers.
        if (violation) context.sendBroadcast(Intent("parkingData").setPackage(context.packageName)
            .putExtra("parking_vehicle_id", vehicleId).putExtra("parking_vehicle_number", vehicleNo))
        // Both target screens receive the same extras; the parking_ and vehicle_ keys carry the
        // same id and number. NEW_TASK is needed because the context need not be an activity.
        val intent = Intent(context, if (violation) ParkingViolationActivity::class.java else SplashScreenActivity::class.java)
            .putExtra("parking_vehicle_id", vehicleId)
            .putExtra("parking_vehicle_number", vehicleNo)
            .putExtra("alert_type", alertType)
            .putExtra("vehicle_id", vehicleId)
            .putExtra("vehicle_no", vehicleNo)
            .putExtra("attachment_url", attachmentUrl)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        // The request code is the vehicle id. With FLAG_UPDATE_CURRENT, two alerts for the same
        // vehicle and target share one PendingIntent, and its extras become those of the newest
        // alert. A mutability flag is required when targeting Android 12+.
        val pendingIntent = PendingIntent.getActivity(
            context, vehicleId, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        // The collapsed view shows only the message; the expanded view adds the voice message on a
        // new line. An empty voice message leaves the message alone.
        val text = if (voiceMessage.isEmpty()) message else "$message\n$voiceMessage"
        val builder = NotificationCompat.Builder(context, channelId)
            .setSmallIcon(R.drawable.ic_icon_default)
            .setContentTitle(title)
            .setContentText(message)
            .setStyle(NotificationCompat.BigTextStyle().bigText(text))
            .setAutoCancel(true)
            .setContentIntent(pendingIntent)
        // setSound only affects devices before Android 8; on newer ones the channel's own sound
        // settings apply.
        if (!silent) builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
        return builder
    }

    /**
     * Tells the user that [count] objects expired, with actions to call, WhatsApp or e-mail
     * support (handled by ExpiredVehicleNotificationReceiver, which also dismisses it).
     */
    fun notifyExpiredObjects(preferences: AppPreferences, count: Int) {
        // This uses the same high-importance channel as the alerts that make a sound.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getNotificationManager().createNotificationChannel(
                NotificationChannel(CHANNEL_ALERTS, context.getString(R.string.master_notification), NotificationManager.IMPORTANCE_HIGH)
            )
        }
        // The actions are given icon 0, meaning no icon.
        val builder = NotificationCompat.Builder(context, CHANNEL_ALERTS)
            .setSmallIcon(R.drawable.ic_icon_default)
            .setContentTitle(context.getString(R.string.expired))
            .setContentText(context.getString(R.string.objects_expired_message, count))
            .setAutoCancel(true)
            .addAction(0, context.getString(R.string.call_support), supportAction(preferences, 1, isCall = true, isWhatsapp = false))
            .addAction(0, context.getString(R.string.whatsapp_support), supportAction(preferences, 2, isCall = false, isWhatsapp = true))
            .addAction(0, context.getString(R.string.email_support), supportAction(preferences, 3, isCall = false, isWhatsapp = false))
        // The fixed id replaces any earlier expiry notification instead of adding another; the
        // receiver gets the same id so it can dismiss it.
        getNotificationManager().notify(EXPIRED_NOTIFICATION_ID, builder.build())
    }

    /**
     * Extras are not part of how PendingIntents are matched, so the distinct request codes 1–3
     * keep the three actions separate. With a shared code, FLAG_UPDATE_CURRENT would collapse them
     * into one.
     */
    private fun supportAction(preferences: AppPreferences, requestCode: Int, isCall: Boolean, isWhatsapp: Boolean): PendingIntent {
        val intent = Intent(context, ExpiredVehicleNotificationReceiver::class.java)
            .putExtra("supportCallData", preferences.getSupportMobile())
            .putExtra("supportEmailData", preferences.getSupportEmail())
            .putExtra("isSupportCall", isCall)
            .putExtra("isWhatsapp", isWhatsapp)
            .putExtra("talmeRioLocalNotificationId", EXPIRED_NOTIFICATION_ID)
        return PendingIntent.getBroadcast(
            context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
    }

    /**
     * Channel ids are fixed. Changing one creates a new channel, and the user's settings for the
     * old channel do not carry over.
     */
    companion object {
        private const val EXPIRED_NOTIFICATION_ID = 4001
        private const val CHANNEL_ALERTS = "alerts"
        private const val CHANNEL_SILENT = "alerts_silent"
    }
}
