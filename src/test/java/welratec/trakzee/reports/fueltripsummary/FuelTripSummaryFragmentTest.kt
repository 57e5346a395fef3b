/*
 * Checks the fuel trip summary for Sales Car: its fuel usage must equal the sum of the per-trip
 * fuel drops from the store since midnight, and its detail must list one row per trip with the
 * same per-trip values, all shown to one decimal with an " L" unit.
 */
package welratec.trakzee.reports.fueltripsummary

import app.reports.clickRow
import app.reports.filteredSummary
import com.welratec.trakzeelocal.R
import org.junit.Assert.assertEquals
import org.junit.Test
import testing.AppTest

class FuelTripSummaryFragmentTest : AppTest() {
    @Test
    fun e4_fuelTripSummaryOfTheChosenVehicleOpensEachTripsFuelUsage() {
        val summary = filteredSummary(R.id.fuelTripSummaryFragment, R.id.objectRadio, "Sales Car") as FuelTripSummaryFragment
        waitUntil("the chosen vehicle") { summary.tableAdapter!!.getRows().map { it.vehicleNo } == listOf("Sales Car") }
        val trips = store.trips(202, store.now.toLocalDate().atStartOfDay(), store.now)
        // Usage per trip is start fuel minus end fuel, floored at zero, so a trip that ends with
        // more fuel counts as none; for example 30.0 to 27.5 gives 2.5, and 20 to 25 gives 0; !!
        // fails if a trip lacks a fuel reading.
        val used = trips.map { maxOf(0.0, it.start.fuel!! - it.end.fuel!!) }
        assertEquals("%.1f L".format(used.sum()), summary.tableAdapter!!.getRows()[0].fuelUsage)

        clickRow(summary.requireView(), "Sales Car")
        val detail = next<FuelTripDetailActivity>(summary.requireActivity())
        waitUntil("its trips") { detail.tableAdapter?.itemCount == trips.size }
        assertEquals(used.map { "%.1f L".format(it) }, detail.tableAdapter!!.getRows().map { it.fuelUsage })
    }
}
