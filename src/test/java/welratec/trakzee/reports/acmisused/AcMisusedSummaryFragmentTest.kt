/*
 * Checks the AC misuse report for Sales Car. The summary's count of misuses must equal the store's
 * idle runs with AC on since midnight, the detail must list that many rows, and a detail row opens
 * a map screen showing its location; clickRow and next carry control from summary to detail to
 * map.
 */
package welratec.trakzee.reports.acmisused

import app.reports.clickRow
import app.reports.filteredSummary
import com.welratec.trakzeelocal.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import stubs.server.State
import testing.AppTest

class AcMisusedSummaryFragmentTest : AppTest() {
    @Test
    fun e9_acMisuseSummaryOfTheChosenVehicleOpensItsMisusesAndOneOnTheMap() {
        val summary = filteredSummary(R.id.acMisusedSummaryFragment, R.id.objectRadio, "Sales Car") as AcMisusedSummaryFragment
        waitUntil("the chosen vehicle") { summary.tableAdapter!!.getRows().map { it.vehicleNo } == listOf("Sales Car") }
        // The predicate marks positions that are idle with AC on; keeping only the runs where it
        // holds gives the misuse periods, so idle with AC, then moving, then idle with AC again
        // makes two.
        val misuse = store.runs(202, store.now.toLocalDate().atStartOfDay(), store.now) { it.ac && it.state == State.IDLE }
            .filter { it.value == true }
        assertEquals(misuse.size, summary.tableAdapter!!.getRows()[0].noOfTimes)

        clickRow(summary.requireView(), "Sales Car")
        val detail = next<AcMisusedDetailActivity>(summary.requireActivity())
        waitUntil("its misuses") { detail.tableAdapter?.itemCount == misuse.size }
        // The first detail row's location is used both as the tap target and as the text the map
        // screen must show.
        val location = detail.tableAdapter!!.getItem(0).location
        clickRow(detail.window.decorView, location)
        assertTrue(texts(next<AcMisusedMapActivity>(detail)).contains(location))
    }
}
