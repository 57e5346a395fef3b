/*
 * Checks the idle report for Staff Bus: the row's idle count must equal the store's idle periods
 * since midnight, the detail must list that many entries, and tapping the detail row with the
 * summary's max-idle address opens a map screen that shows the same address.
 */
package welratec.trakzee.reports.idle

import app.reports.clickRow
import app.reports.filteredSummary
import com.welratec.trakzeelocal.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import testing.AppTest

class IdleSummaryFragmentTest : AppTest() {
    @Test
    fun e6_idleSummaryOfTheChosenVehicleOpensItsIdlingAndOneOnTheMap() {
        val summary = filteredSummary(R.id.idleSummaryFragment, R.id.objectRadio, "Staff Bus") as IdleSummaryFragment
        waitUntil("the chosen vehicle") { summary.tableAdapter!!.getRows().map { it.vehicleNo } == listOf("Staff Bus") }
        val idles = store.idles(204, store.now.toLocalDate().atStartOfDay(), store.now)
        val row = summary.tableAdapter!!.getRows()[0]
        assertEquals(idles.size, row.totalNoOfIdle)

        clickRow(summary.requireView(), "Staff Bus")
        val detail = next<IdleDetail>(summary.requireActivity())
        waitUntil("its idling") { detail.tableAdapter?.itemCount == row.totalNoOfIdle }
        // The summary's maxIdleAddress is the tap target, so the same address text must appear in
        // a detail row.
        clickRow(detail.window.decorView, row.maxIdleAddress)
        assertTrue(texts(next<IdleMapActivity>(detail)).contains(row.maxIdleAddress))
    }
}
