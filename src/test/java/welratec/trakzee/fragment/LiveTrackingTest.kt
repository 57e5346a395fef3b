package welratec.trakzee.fragment

import android.os.Looper
import com.welratec.trakzeelocal.R
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog
import org.robolectric.Shadows.shadowOf
import testing.AppTest
import java.time.Duration

class LiveTrackingTest : AppTest() {
    /**
     * Lets the screen's 30 s poll come round once: the activity builds the screen's options menu (status list,
     * search) on its first frame, which the stand-in's first answer beats here.
     */
    private fun nextPoll() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))

    @Test
    fun c1_liveMapCountsTheUsersVehicles() {
        login("south", "south@123")
        val live = openScreen(R.id.liveTracking)
        nextPoll()
        waitUntil("vehicle count") { live.requireView().findViewById<android.widget.TextView>(R.id.tvVehicleCount)!!.text.toString() == "3" }
    }

    @Test
    fun c2_hidingTodaysPathIsSavedForTheUser() {
        login() // demo's login has today's path shown
        val live = openScreen(R.id.liveTracking)
        live.onOptionsItemSelected(RoboMenuItem(R.id.menu_more))
        waitUntil("map settings") { ShadowDialog.getLatestDialog()?.findViewById<android.view.View>(R.id.swShowTodayPath)?.isShown == true }
        ShadowDialog.getLatestDialog().findViewById<android.view.View>(R.id.swShowTodayPath)!!.performClick()
        waitUntil("saved") { store.table("todayPath").any { it["user_id"].asInt == 101 && !it["show_today_path"].asBoolean } }
        assertFalse(session.showTodayPath)
    }
}
