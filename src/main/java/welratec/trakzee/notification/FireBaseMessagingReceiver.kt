/*
 * Handles incoming push data messages: when stored preferences report a logged-in user with
 * notifications enabled, it reads the payload fields, applies any configuration or screen id the
 * alert type carries, then posts a system notification built from the same fields. onCreate
 * creates both helpers that message handling reads, so it must run first. New tokens are only
 * logged.
 */
package welratec.trakzee.notification

import android.util.Log
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.api.ApiClientProvider
import notifications.NotificationHelper
import app.utils.AppPreferences
import welratec.trakzee.roomdatabase.AppDatabase

class FireBaseMessagingReceiver : FirebaseMessagingService() {

    private var notificationHelper: NotificationHelper? = null
    private lateinit var helper: AppPreferences

    override fun onCreate() {
        super.onCreate()
        helper = AppPreferences(this)
        notificationHelper = NotificationHelper(this)
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        Log.e("TAG", "onNewToken: getFcmToken  -->  $token")

    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)
        Log.e("FCM", "Call onMessageReceived\n$remoteMessage")
        try {
            // Messages arriving while logged out or with notifications off are dropped with no
            // side effect, configuration updates included.
            if (helper.isLoggedIn() && helper.isNotificationsEnabled()) {
                val data = remoteMessage.data

                val title = data["title"] ?: ""
                val message = data["body"] ?: ""

                val sound = data["sound"]?.lowercase() ?: "no sound"
                // A missing alert_type becomes 0; a non-numeric one throws, which the catch below
                // logs, so neither the configuration step nor the notification runs.
                val alertType = data["alert_type"]?.toInt() ?: 0
                val vehicleId = data["vehicle_id"]?.toInt() ?: 0
                val vehicleNo = data["vehicle_no"] ?: ""
                val attachmentUrl = data["attachment_url"] ?: ""
                val voiceMessage = data["voice_msg"] ?: ""

                // Configuration is stored before the notification is built, so for alert type -1
                // the new preferences are already in place.
                checkConfigurationChanges(data, alertType)
                showNotification(
                    title = title,
                    message = message,
                    sound = sound,
                    voiceMessage = voiceMessage,
                    alertType = alertType,
                    vehicleId = vehicleId,
                    vehicleNo = vehicleNo,
                    attachmentUrl = attachmentUrl
                )
            }
        } catch (e: Exception) {
            Log.e("FCM", "onMessageReceived: could not handle message", e)
        }
    }

    /**
     * Alert type -1 overwrites only the server settings whose keys are present and non-empty; type
     * 4 persists the screen id; every other type changes nothing.
     */
    private fun checkConfigurationChanges(data: Map<String, String>, alertType: Int) {
        when (alertType) {
            -1 -> { // server configuration update
                val baseUrl = data["base_url"] ?: ""
                if (!baseUrl.isNullOrEmpty()) {
                    ApiClientProvider.reset()
                    helper.baseUrl = baseUrl
                }
                val ipAddress = data["ip_address"] ?: ""
                if (ipAddress.isNotEmpty()) {
                    helper.serverIp = ipAddress
                }
                val fcmSenderId = data["fcm_sender_id"]?:""
                if (fcmSenderId.isNotEmpty()) {
                    helper.setFcmSenderId(fcmSenderId)
                }
                val serverName = data["server_name"]?:""
                if (serverName.isNotEmpty()) {
                    helper.serverName = serverName
                }
            }

            4 -> { // store the received screen id
                val screenId = data["screen_id"]?.toInt() ?: 0
                // The save runs on the IO dispatcher without being awaited, so the notification
                // may be shown before it finishes.
                CoroutineScope(Dispatchers.Main).launch {
                    withContext(Dispatchers.IO) {
                        AppDatabase.getInstance(this@FireBaseMessagingReceiver).screenIdDao()
                            .save(screenId)
                    }
                }
            }
        }
    }

    private fun showNotification(
        title: String,
        message: String,
        sound: String,
        voiceMessage: String,
        alertType: Int,
        vehicleId: Int,
        vehicleNo: String,
        attachmentUrl: String
    ) {
        try {
            val builder = notificationHelper?.buildNotification(
                helper, title, message, sound, voiceMessage, alertType, vehicleId, vehicleNo, attachmentUrl
            )
            // Truncating the millisecond clock to Int gives each message its own id in practice,
            // so it adds a notification rather than replacing an earlier one.
            val notificationId = System.currentTimeMillis().toInt()
            // With no helper nothing is posted; build or post failures are printed and swallowed.
            notificationHelper?.getNotificationManager()?.notify(notificationId, builder?.build())
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
