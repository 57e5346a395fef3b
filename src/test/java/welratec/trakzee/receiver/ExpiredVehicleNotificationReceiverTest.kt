/*
 * Checks that the main screen posts a notification for expired objects after login, and that
 * sending each of that notification's actions opens support as a dial, view or mail intent, with
 * the notification gone once all actions have been sent. demoNotified logs in, gets the
 * notification service before the main screen opens, and waits until a notification has been
 * posted; both tests start from it. The second test clears those notifications, moves vehicle
 * 206's expiry 30 days ahead in the store, logs in as another user and checks that nothing new is
 * posted.
 */
package welratec.trakzee.receiver

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import testing.AppTest
import welratec.trakzee.extra.Constants

class ExpiredVehicleNotificationReceiverTest : AppTest() {

    /** Demo logs in and the main screen notifies of its expired objects. */
    private fun demoNotified(): NotificationManager {
        login()
        val manager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        main()
        waitUntil("expired objects notified") { shadowOf(manager).allNotifications.isNotEmpty() }
        return manager
    }

    @Test
    fun b2_mainScreenNotifiesExpiredObjectsAndItsActionsDismissAndContactSupport() {
        val manager = demoNotified()
        val expected = listOf(Intent.ACTION_DIAL to "tel:+91 80 4000 1000",
            Intent.ACTION_VIEW to "https://api.whatsapp.com/send?phone=+91 80 4000 1000",
            Intent.ACTION_SENDTO to "mailto:support@northstar.example")
        // zip pairs the actions with the expected intents in order, so an action beyond the third
        // is not checked, and with fewer actions only the first ones are checked.
        shadowOf(manager).allNotifications.single().actions.zip(expected).forEach { (action, intent) ->
            action.actionIntent.send()
            // The started activity is peeked until present, then nextStartedActivity removes it
            // from the queue, so the next action's check sees only its own intent.
            waitUntil("support opened") { shadowOf(app).peekNextStartedActivity() != null }
            val started = shadowOf(app).nextStartedActivity
            assertEquals(intent.first, started.action)
            assertEquals(Uri.parse(intent.second), started.data)
        }
        assertTrue(shadowOf(manager).allNotifications.isEmpty())
    }

    @Test
    fun b2_aSecondUserWithNothingExpiredGetsNoNoticeOfTheFirst() {
        val manager = demoNotified()
        manager.cancelAll()
        store.vehicles.single { it.id == 206 }.expiry = store.now.toLocalDate().plusDays(30)
        login("south", "south@123")
        main()
        // Waiting for the second user's entry for 206 to reach status 1 makes sure that user's
        // objects were processed before the empty check; checking earlier could pass before any
        // notification had a chance to appear.
        waitUntil("south's objects loaded") { Constants.objectExpiredHashMap[206]?.status == 1 }
        assertTrue(shadowOf(manager).allNotifications.isEmpty())
    }
}
