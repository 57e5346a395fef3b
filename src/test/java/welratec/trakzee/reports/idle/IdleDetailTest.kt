package welratec.trakzee.reports.idle

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import testing.AppTest
import welratec.trakzee.models.IdleSummaryItem
import welratec.trakzee.reports.tripsummary.threeDays

class IdleDetailTest : AppTest() {
    @Test
    fun e6_idleDetailListsIdlingAndShowsOneOnTheMap() {
        login()
        val idles = store.idles(204, store.now.toLocalDate().minusDays(2).atStartOfDay(), store.now)
        val detail = launch<IdleDetail> {
            putExtra("idleSummaryData", IdleSummaryItem().apply { vehicleID = 204; vehicleNo = "Staff Bus" })
            putExtra("from", threeDays.first)
            putExtra("to", threeDays.last)
        }
        waitUntil("the idle rows") { detail.tableAdapter?.itemCount == idles.size }
        val idle = detail.tableAdapter!!.getItem(0)
        assertEquals("South Hub Yard", idle.location)

        detail.onItemClick(idle)
        val map = next<IdleMapActivity>(detail)
        assertTrue(texts(map).contains("South Hub Yard"))
    }
}
