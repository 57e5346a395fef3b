/*
 * Delivers data messages straight to the messaging service and checks what each kind leaves
 * behind: a posted notification, a row in the Room table, or changes to the session. deliver sets
 * up a new service for every message, and notifications reads all the posted notifications at the
 * moment it is called.
 */
package welratec.trakzee.notification

import android.app.NotificationManager
import android.content.Context
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import testing.AppTest
import welratec.trakzee.roomdatabase.AppDatabase

class FireBaseMessagingReceiverTest : AppTest() {

    private fun deliver(vararg data: Pair<String, String>) {
        val service = Robolectric.setupService(FireBaseMessagingReceiver::class.java)
        service.onMessageReceived(RemoteMessage.Builder("stand-in@fcm").setData(mapOf(*data)).build())
    }

    private val notifications get() = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications

    @Test
    fun b1_alertIsNotifiedAndScreenIdStored() {
        login()
        deliver("title" to "Overspeed", "body" to "KA01 at 92 km/h", "alert_type" to "4", "screen_id" to "1228", "vehicle_id" to "201")
        assertEquals("Overspeed", shadowOf(notifications.single()).contentTitle)
        val db = AppDatabase.getInstance(app).openHelper.readableDatabase
        // The screen id is written off the main thread, so the query is polled until its first row
        // holds 1228.
        waitUntil("screen id stored") { db.query("SELECT screenId FROM screen_id_table").use { it.moveToFirst() && it.getInt(0) == 1228 } }
    }

    @Test
    fun b1_configurationMessageMovesTheServerAndLoggedOutGetsNothing() {
        login()
        deliver("title" to "Server moved", "alert_type" to "-1", "base_url" to "http://127.0.0.1:1/", "server_name" to "moved")
        // A message with alert type -1 carries server details, which replace the session's base
        // URL and server name.
        assertEquals("http://127.0.0.1:1/", session.baseUrl)
        assertEquals("moved", session.serverName)
        session.clearSession()
        deliver("title" to "Overspeed", "alert_type" to "1")
        // The count stays at one after logout, so the alert delivered while logged out posted no
        // notification.
        assertEquals(1, notifications.size)
    }
}
