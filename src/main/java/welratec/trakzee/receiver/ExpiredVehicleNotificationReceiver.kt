/*
 * Handles taps on a local notification's support actions: it cancels the notification whose id
 * arrives in the extras, then opens a dialer, a WhatsApp chat link or an email composer for
 * support. Two boolean extras pick the action, with the call flag checked first.
 */
package welratec.trakzee.receiver

import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.Uri
import app.utils.AppPreferences

/** Broadcast receiver to handle the notification click actions.
 * Handles the following actions:
 * - Dismiss the notification.
 * - Call the support number.
 * - Send an email to the support team.
 * - Open WhatsApp to send a message to the support team.
 */
class ExpiredVehicleNotificationReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        intent?.let { intent ->
            context?.let { context ->
                try {
                    val supportCallData = intent.getStringExtra("supportCallData")
                    val supportEmailData = intent.getStringExtra("supportEmailData")
                    val isSupportCall = intent.getBooleanExtra("isSupportCall", false)
                    val isWhatsapp = intent.getBooleanExtra("isWhatsapp", false)
                    // Defaults to 0 when the extra is missing, so the cancel below then targets id
                    // 0.
                    val talmeRioLocalNotificationId =
                        intent.getIntExtra("talmeRioLocalNotificationId", 0)
                    val notificationManager =
                        context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                    notificationManager.cancel(talmeRioLocalNotificationId)
                    var sendIntent: Intent? = null
                    if (isSupportCall) {
                        sendIntent = Intent(Intent.ACTION_DIAL).apply {
                            // A receiver's context has no activity task, so starting an activity
                            // from it needs this flag.
                            flags = Intent.FLAG_ACTIVITY_NEW_TASK
                            data = Uri.parse("tel:$supportCallData")
                        }
                    } else if (isWhatsapp) {
                        sendIntent =
                            Intent(Intent.ACTION_VIEW).apply {
                                flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                // The WhatsApp number comes from stored preferences, not from the
                                // intent extras like the phone number and email address.
                                data = Uri.parse("https://api.whatsapp.com/send?phone=" + AppPreferences.getInstance(context).getSupportWhatsApp())
                            }
                    } else if (!isSupportCall && !isWhatsapp) {
                        sendIntent =
                            Intent(Intent.ACTION_SENDTO).apply {
                                flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                data = Uri.parse("mailto:$supportEmailData")
                            }
                    }
                    if (sendIntent != null) {
                        context.startActivity(sendIntent)
                    }
                } catch (e: Exception) {
                    // Failures such as no app handling the intent are printed and ignored; the
                    // notification is already cancelled by then.
                    e.printStackTrace()
                }
            }
        }
    }
}
