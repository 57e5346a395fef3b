package welratec.trakzee.reports.acmisused

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import stubs.server.State
import testing.AppTest
import welratec.trakzee.models.AcMisusedSummaryItem
import welratec.trakzee.reports.tripsummary.threeDays

class AcMisusedDetailActivityTest : AppTest() {
    @Test
    fun e9_acMisuseListsAcWhileIdlingAndShowsItOnTheMap() {
        login()
        val misuse = store.runs(202, store.now.toLocalDate().minusDays(2).atStartOfDay(), store.now) { it.ac && it.state == State.IDLE }
            .filter { it.value == true }
        val detail = launch<AcMisusedDetailActivity> {
            putExtra("AcMisusedSummaryData", AcMisusedSummaryItem().apply { vehicleId = 202; vehicleNo = "Sales Car" })
            putExtra("from", threeDays.first)
            putExtra("to", threeDays.last)
        }
        runCatching { waitUntil("the misuse rows") { detail.tableAdapter?.itemCount == misuse.size } }
        assertEquals(misuse.map { stubs.server.Store.format(it.from) }, detail.tableAdapter?.getRows()?.map { it.fromTime })
        val row = detail.tableAdapter!!.getItem(0)
        assertEquals(misuse[0].start.lat, row.lat, 1e-6)

        detail.onItemClick(row)
        val map = next<AcMisusedMapActivity>(detail)
        assertTrue(texts(map).contains(row.location))
    }
}
