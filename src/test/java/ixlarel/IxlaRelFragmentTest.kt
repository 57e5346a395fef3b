/*
 * Opens the IxlaRel summary and waits for one row per vehicle of user 101. It then taps Courier
 * Bike and expects its ignition detail to hold one row per trip today for vehicle 205. The first
 * row must start at the store's address for that trip's start and name the vehicle in its first
 * column.
 */
package ixlarel

import app.reports.clickRow
import com.welratec.trakzeelocal.R
import org.junit.Assert.assertEquals
import org.junit.Test
import testing.AppTest
import welratec.trakzee.reports.ignition.IgnitionDetailActivity

class IxlaRelFragmentTest : AppTest() {
    @Test
    fun e7_ignitionSummaryDrillsDownToIgnitionDetail() {
        login()
        val summary = openScreen(R.id.ixlaRelFragment) as IxlaRelFragment
        waitUntil("the ignition summary") { summary.tableAdapter?.itemCount == store.vehiclesOf(store.user(101)!!).size }

        clickRow(summary.requireView(), "Courier Bike")
        val detail = next<IgnitionDetailActivity>(summary.requireActivity())
        val trips = store.trips(205, store.now.toLocalDate().atStartOfDay(), store.now)
        waitUntil("the ignition rows") { detail.tableAdapter?.itemCount == trips.size }
        assertEquals(store.address(trips[0].start.lat, trips[0].start.lng), detail.tableAdapter!!.getItem(0).startLocation)
        assertEquals("Courier Bike", detail.tableAdapter!!.getItem(0).getTableRowData().first().value) // the Object column
    }
}
