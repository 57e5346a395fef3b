/*
 * Walks the stoppage summary from the drawer to the map. It waits for one row per vehicle of user
 * 101, taps a vehicle to start the stop detail, checks that detail's first stop against the store,
 * and then opens that stop on the map.
 */
package app.quasavo

import app.reports.clickRow
import com.welratec.trakzeelocal.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import testing.AppTest
import welratec.trakzee.reports.stoppage.StoppageDetailActivity
import welratec.trakzee.reports.stoppage.StoppageMapActivity

class QuasaVoFragmentTest : AppTest() {
    @Test
    fun e5_stoppageSummaryDrillsDownToStopsAndAStopOnTheMap() {
        login()
        val summary = openScreen(R.id.quasaVoFragment) as QuasaVoFragment
        waitUntil("the stoppage summary") { summary.tableAdapter?.itemCount == store.vehiclesOf(store.user(101)!!).size }

        clickRow(summary.requireView(), "Reefer Van")
        val detail = next<StoppageDetailActivity>(summary.requireActivity())
        // The expected stops run from today's midnight to the store's clock. That is the window
        // the detail is expected to load for the tapped vehicle.
        val stops = store.stops(203, store.now.toLocalDate().atStartOfDay(), store.now)
        waitUntil("the stops") { detail.tableAdapter?.itemCount == stops.size }
        val stop = detail.tableAdapter!!.getItem(0)
        assertEquals(store.address(stops[0].start.lat, stops[0].start.lng), stop.location)

        detail.onItemClick(stop)
        val map = next<StoppageMapActivity>(detail)
        assertTrue(texts(map).contains(stop.location))
    }
}
