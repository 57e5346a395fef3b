/*
 * Follows the travel summary to a vehicle's daily detail, and from the detail's last chart item to
 * playback. The detail's menu id is added to the session's screen list before the summary opens.
 * The playback intent must carry vehicle 201 and a from time on today's date.
 */
package app.reports.travelsummary

import app.reports.clickRow
import com.welratec.trakzeelocal.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import testing.AppTest
import welratec.trakzee.main.PlaybackActivity
import welratec.trakzee.reports.travelsummary.TravelDetailActivity
import java.time.LocalDate
import java.time.format.DateTimeFormatter

class TravelSummaryTest : AppTest() {
    @Test
    fun e2_travelSummaryDrillsDownToDailyDetailAndPlayback() {
        login()
        // Building a new ArrayList keeps any ids already there and treats a null list as empty.
        session.screenInfo = ArrayList(session.screenInfo.orEmpty() + TravelDetailActivity.REPORT_MENU_ID)
        val summary = openScreen(R.id.travelSummaryFragment) as TravelSummaryFragment
        waitUntil("the travel summary") { "Truck 01" in texts(summary.requireView()) }
        assertTrue("Ravi Kumar" in texts(summary.requireView()))

        clickRow(summary.requireView(), "Truck 01")
        val detail = next<TravelDetailActivity>(summary.requireActivity())
        val today = LocalDate.now().format(DateTimeFormatter.ofPattern("dd-MM-yyyy"))
        waitUntil("the daily rows") { detail.chartAdapter!!.itemCount > 0 }
        assertEquals(201, detail.reportType)

        detail.onItemClick(detail.chartAdapter!!.getItemAt(detail.chartAdapter!!.itemCount - 1))
        val playback = shadowOf(detail).nextStartedActivity
        assertEquals(PlaybackActivity::class.java.name, playback.component!!.className)
        assertEquals(201, playback.getIntExtra("vehicleId", 0))
        // from is read as epoch milliseconds and formatted with the same dd-MM-yyyy pattern, so
        // only the date is compared.
        assertEquals(today, java.text.SimpleDateFormat("dd-MM-yyyy").format(java.util.Date(playback.getLongExtra("from", 0))))
    }
}
