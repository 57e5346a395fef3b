package welratec.trakzee.reports.tripsummary

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import testing.AppTest
import welratec.trakzee.models.TripListItem.TripData
import welratec.trakzee.models.TripSummaryItem
import java.time.LocalDate
import java.time.ZoneId

/** The range of the detail screens' tests: the stand-in's whole activity (the 2 days before today, and today). */
val threeDays = LocalDate.now().minusDays(2).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli()..System.currentTimeMillis()

class TripDetailActivityTest : AppTest() {
    @Test
    fun e3_tripDetailNumbersEveryTripAndOpensItsMap() {
        login()
        session.screenInfo = ArrayList(session.screenInfo.orEmpty() + TripDetailActivity.REPORT_MENU_ID)
        val trips = store.trips(201, store.now.toLocalDate().minusDays(2).atStartOfDay(), store.now)
        val detail = launch<TripDetailActivity> {
            putExtra("tripSummaryData", TripSummaryItem().apply { vehicleId = 201; vehicleNo = "Truck 01"; spedUnit = "km/h" })
            putExtra("from", threeDays.first)
            putExtra("to", threeDays.last)
        }
        waitUntil("the trips") { detail.tableAdapter?.itemCount == trips.size }
        assertTrue(texts(detail).contains("Client Warehouse Whitefield"))
        val last = detail.tableAdapter!!.getItem(trips.size - 1)
        assertEquals(trips.size, last.tripNo)

        detail.onItemClick(last)
        val map = shadowOf(detail).nextStartedActivity
        assertEquals(TripDetailMapActivity::class.java.name, map.component!!.className)
        assertEquals(last.startMillis, (map.getSerializableExtra("tripDetailData") as TripData).startMillis)
    }
}
