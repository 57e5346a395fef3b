/*
 * Checks that the RFID summary has two rows per trip made today by each of user 101's vehicles
 * with a driverId other than 0, so three such trips would give six rows. It also checks that the
 * rows show a vehicle and its driver.
 */
package app.rfid

import com.welratec.trakzeelocal.R
import org.junit.Assert.assertTrue
import org.junit.Test
import testing.AppTest

class RfidSummaryFragmentTest : AppTest() {
    @Test
    fun e10_rfidSummaryShowsTheDriversTagSwipes() {
        login()
        val summary = openScreen(R.id.rfidSummaryFragment) as RfidSummaryFragment
        val trips = store.vehiclesOf(store.user(101)!!).filter { it.driverId != 0 }
            .sumOf { store.trips(it.id, store.now.toLocalDate().atStartOfDay(), store.now).size }
        waitUntil("the RFID swipes") { summary.tableAdapter?.itemCount == 2 * trips }
        assertTrue(texts(summary.requireView()).containsAll(listOf("Truck 01", "Ravi Kumar")))
    }
}
