/*
 * Launches two dashboard screens directly with intent extras: today's activity list for one
 * vehicle state, and the trouble-code chain from vehicles to error codes to one error's detail.
 * Each screen is checked through its visible texts, and clickText taps a text, then climbs to the
 * nearest ancestor with a click listener.
 */
package welratec.trakzee.reports.dashboardsreport

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import testing.AppTest
import welratec.trakzee.main.DtcErrorDetailActivity
import welratec.trakzee.reports.dashboardsreport.dtc.MasterDtcErrorListActivity
import welratec.trakzee.reports.dashboardsreport.dtc.MasterDtcVehicleListActivity
import welratec.trakzee.reports.dashboardsreport.vehicleactivity.VehicleTodayActivity

class DashboardReportsTest : AppTest() {

    @Test
    fun d6_todaysActivityListsTheVehiclesOfTheChosenState() {
        login()
        // The extras set the title and activity type 1; the list must then hold Sales Car, Truck
        // 01 and Staff Bus and none of the other three vehicles.
        val screen = launch<VehicleTodayActivity> { putExtra("toolbarTitle", "Idle"); putExtra("vehicleActivityType", 1) }
        waitUntil("idle vehicles") { "Sales Car" in texts(screen) }
        val shown = texts(screen)
        assertTrue(listOf("Truck 01", "Staff Bus").all { it in shown })
        assertTrue(listOf("Reefer Van", "Courier Bike", "Tanker 02").none { it in shown })
        // A duration of "00:30" must be among the shown texts.
        assertTrue("00:30" in shown)
    }

    @Test
    fun d7_vehiclesWithTroubleCodesOpenTheirErrors() {
        login()
        val list = launch<MasterDtcVehicleListActivity> { putExtra("toolbarTitle", "Engine"); putExtra("healthType", "engine") }
        waitUntil("DTC vehicles") { "Sales Car" in texts(list) }
        assertTrue("Staff Bus" in texts(list) && "Truck 01" !in texts(list))
        // Texts come in layout order, so the one right after the vehicle name is that row's code
        // count, expected to be "1".
        val row = texts(list).indexOf("Sales Car")
        assertEquals("1", texts(list)[row + 1])
        clickText(list, "Sales Car")
        val errors = next<MasterDtcErrorListActivity>(list)
        assertTrue(listOf("P0301", "Cylinder 1 misfire detected").all { it in texts(errors) })
        clickText(errors, "P0301")
        val detail = next<DtcErrorDetailActivity>(errors)
        assertTrue(texts(detail).any { "Faulty ignition coil" in it })
    }

    private fun clickText(activity: android.app.Activity, text: String) {
        fun find(v: android.view.View): android.view.View? = when {
            v is android.widget.TextView && v.text.toString() == text -> v
            v is android.view.ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it)) }
            else -> null
        }
        var view = find(activity.window.decorView)!!
        // Climbs from the matched text to the first view with a click listener, stopping when the
        // parent is no longer a View; the text itself is clicked if it has a listener.
        while (!view.hasOnClickListeners() && view.parent is android.view.View) view = view.parent as android.view.View
        view.performClick()
        // Runs the click's pending work, so the started activity is recorded before next reads it.
        idle()
    }
}
