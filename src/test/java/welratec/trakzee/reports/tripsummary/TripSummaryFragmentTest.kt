/*
 * Filters the trip summary to two vehicles and checks their row order. It then checks that the
 * first row's trip count equals the store's trips of vehicle 201 from midnight to store.now.
 * Finally it opens that row's trips and checks that a trip row starts the trip map activity.
 */
package welratec.trakzee.reports.tripsummary

import app.reports.clickRow
import app.reports.filteredSummary
import com.welratec.trakzeelocal.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import testing.AppTest

class TripSummaryFragmentTest : AppTest() {
    @Test
    fun e3_tripSummaryOfTheChosenVehiclesOpensTheirTripsAndOneOnTheMap() {
        val summary = filteredSummary(R.id.tripSummaryFragment, R.id.objectRadio, "Truck 01", "Sales Car") as TripSummaryFragment
        waitUntil("the chosen vehicles") { summary.tableAdapter!!.getRows().map { it.vehicleNo } == listOf("Truck 01", "Sales Car") }
        val row = summary.tableAdapter!!.getRows()[0]
        val trips = store.trips(201, store.now.toLocalDate().atStartOfDay(), store.now)
        assertEquals(trips.size, row.totalTrips)

        clickRow(summary.requireView(), "Truck 01")
        val detail = next<TripDetailActivity>(summary.requireActivity())
        waitUntil("its trips") { detail.tableAdapter?.itemCount == row.totalTrips }
        clickRow(detail.window.decorView, detail.tableAdapter!!.getItem(0).startLocation)
        // Only the recorded intent's class is checked; the map activity itself is not created.
        assertEquals(TripDetailMapActivity::class.java.name, shadowOf(detail).nextStartedActivity.component!!.className)
    }
}
