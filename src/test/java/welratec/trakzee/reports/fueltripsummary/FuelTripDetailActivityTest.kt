package welratec.trakzee.reports.fueltripsummary

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import testing.AppTest
import welratec.trakzee.models.FuelTripSummaryItem
import welratec.trakzee.reports.tripsummary.threeDays

class FuelTripDetailActivityTest : AppTest() {
    @Test
    fun e4_fuelTripDetailShowsEachTripsFuelUsage() {
        login()
        val trips = store.trips(202, store.now.toLocalDate().minusDays(2).atStartOfDay(), store.now)
        val detail = launch<FuelTripDetailActivity> {
            putExtra("fuelTripSummaryData", FuelTripSummaryItem().apply { vehicleId = 202; vehicleNo = "Sales Car"; spedUnit = "km/h" })
            putExtra("from", threeDays.first)
            putExtra("to", threeDays.last)
        }
        runCatching { waitUntil("the fuel trips") { detail.tableAdapter?.itemCount == trips.size } }
        assertEquals(trips.map { stubs.server.Store.format(it.from).substringAfter(' ') }, detail.tableAdapter?.getRows()?.map { it.startTime })
        val first = trips.first()
        assertEquals("%.1f L".format(first.start.fuel!! - first.end.fuel!!), detail.tableAdapter!!.getItem(0).fuelUsage)
        assertTrue(texts(detail).contains("Airport Cargo Gate"))
    }
}
