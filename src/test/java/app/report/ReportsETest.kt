/*
 * Drives the drill-down reports E11 to E24 on a 1200dp-high screen qualifier. Each test either
 * opens a drawer report through report(), which logs in and waits for a known text, or goes
 * through filteredSummary to apply a filter first. It then taps a row with tap(), and open() takes
 * the next started activity and waits until it shows a value computed from the store. shows()
 * forces a measure and layout pass before each check. On timeout it rethrows with the visible
 * texts, the latest toast and every RecyclerView's state.
 */
package app.report

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.cyvilix.CyviLixSummaryFragment
import app.filter.FilterDialog2
import app.reports.filteredSummary
import app.report.geofence.GeofenceHistorySummaryFragment
import com.welratec.trakzeelocal.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.server.Store
import testing.AppTest
import welratec.trakzee.reports.adas.AdasDmsDriverDetail
import welratec.trakzee.reports.adas.AdasDmsObjectDetail
import welratec.trakzee.reports.alert.AlertDetailActivity
import welratec.trakzee.reports.alert.AlertSummaryFragment
import welratec.trakzee.reports.alert.AlertDetailMapActivity
import welratec.trakzee.reports.analogdata.AnalogDataDetailActivity
import welratec.trakzee.reports.cyvilix.CyviLixMapActivity
import welratec.trakzee.reports.digitalport.DigitalPortDetailActivity
import welratec.trakzee.reports.dormera.DormeRaDetailActivity
import welratec.trakzee.reports.geofence.GeoFenceMapActivity
import welratec.trakzee.reports.geofence.GeofenceReportDetailActivity
import welratec.trakzee.reports.lockunlock.LockUnlockDetailActivity
import welratec.trakzee.reports.lockunlock.LockUnlockMapActivity
import welratec.trakzee.reports.poisummary.PoiDetailActivity
import welratec.trakzee.reports.ragscore.RagScoreDetailActivity
import welratec.trakzee.reports.ragscore.RagScoreSummaryFragment
import welratec.trakzee.reports.smsemail.SMSEmailDetailActivity
import welratec.trakzee.reports.valmedor.ValmeDorDetailActivity
import welratec.trakzee.reports.valmedor.ValmeDorViolationActivityNew
import welratec.trakzee.reports.violation.ViolationDetailActivity
import welratec.trakzee.reports.violation.ViolationMapActivity
import welratec.trakzee.reports.violation.ViolationSummaryFragment

/** The reports E11–E24: each from its drawer item (or its summary's intent) to its detail and map. */
@Config(qualifiers = "h1200dp")
class ReportsETest : AppTest() {
    /**
     * Midnight at the start of the store's current day. Paired with store.now, it bounds every
     * event, position and violation query below to today.
     */
    private val today get() = store.now.toLocalDate().atStartOfDay()

    /** Opens a drawer report and waits until it shows [text]. */
    private fun report(destination: Int, text: String): Fragment {
        login()
        return openScreen(destination).also { f -> shows(f.requireView(), text) }
    }

    /** Waits until [root] shows [text], laying the window out as a frame would (rows are bound in layout). */
    private fun shows(root: View, text: String) {
        try {
            // Laying out inside the predicate gives each retry a fresh layout pass. Rows bound
            // during layout can then show their text as soon as their data arrives.
            waitUntil(text) { layout(root); text in texts(root) }
        } catch (e: AssertionError) {
            // On timeout, this records each RecyclerView under root with its adapter count, bound
            // child count, size and visibility. A failure then tells missing data apart from rows
            // that were never laid out.
            val lists = mutableListOf<String>()
            fun walk(v: View) { if (v is androidx.recyclerview.widget.RecyclerView) lists += "rv ${v.adapter?.itemCount} items ${v.childCount} children ${v.width}x${v.height} shown ${v.isShown}"; (v as? ViewGroup)?.let { g -> (0 until g.childCount).forEach { walk(g.getChildAt(it)) } } }
            walk(root)
            // The original AssertionError is replaced by one that adds the texts under root and
            // the latest toast text.
            throw AssertionError("\"$text\" not in ${texts(root)}; toast ${ShadowToast.getTextOfLatestToast()} $lists")
        }
    }

    /**
     * Measures the whole window at its current width and height with both specs EXACTLY, then lays
     * it out at its current bounds, as a frame would.
     */
    private fun layout(root: View) = root.rootView.run {
        measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY))
        layout(left, top, right, bottom)
    }

    /** Clicks the list item (table row or card) showing [text], as the user taps it. */
    private fun tap(root: View, text: String) {
        // Laying out first binds rows that have just arrived, so the search below can reach their
        // text.
        layout(root)
        var view: View? = find(root) { it is TextView && it.isShown && it.text.toString() == text }
        // Climbs from the matched text view until its parent is a RecyclerView, which makes view
        // the row item itself. If no text matches, or no ancestor is a RecyclerView, view ends
        // null and the !! below throws.
        while (view != null && view.parent !is androidx.recyclerview.widget.RecyclerView) view = view.parent as? View
        view!!.performClick()
    }

    /**
     * Depth-first search, root included, that returns the first view satisfying match, or null.
     * Children are tried in index order, and hidden views are visited unless match checks isShown.
     */
    private fun find(view: View, match: (View) -> Boolean): View? = if (match(view)) view
        else (view as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it), match) } }

    /**
     * Takes the activity started next from `from`, typed as A by the caller. It then waits until
     * that activity's decor view shows text, so each drill-down step is proven before the next
     * tap.
     */
    private fun <A : Activity> open(from: Activity, text: String): A =
        next<A>(from).also { a -> shows(a.window.decorView, text) }

    @Test
    fun e11_digitalPortSummaryShowsPortsAndOpensPortDetail() {
        val f = report(R.id.digitalPortSummaryFragment, "Door")
        tap(f.requireView(), "Truck 01")
        // The detail must list the time of vehicle 201's first PORT_ON event today whose detail is
        // Door, in Store.format form.
        val open = store.events(201, today, store.now, "PORT_ON").first { it.detail == "Door" }
        open<DigitalPortDetailActivity>(f.requireActivity(), Store.format(open.time))
    }

    @Test
    fun e12_analogSummaryShowsSensorsAndOpensReadings() {
        val f = report(R.id.pririTroFragment, "Temperature")
        // The summary must show the temperature of vehicle 203's last position today.
        val last = store.positions(203, today, store.now).last()
        assertTrue("${last.temperature}" in texts(f.requireView()))
        tap(f.requireView(), "Temperature")
        // The readings detail must show the first position of the day whose minute is 0, 15, 30 or
        // 45.
        open<AnalogDataDetailActivity>(f.requireActivity(), Store.format(store.positions(203, today, store.now).first { it.time.minute % 15 == 0 }.time))
    }

    @Test
    fun e13_smsEmailSummaryCountsSentAlertsAndOpensThem() {
        val f = report(R.id.smsEmailSummaryFragment, "Truck 01")
        tap(f.requireView(), "Truck 01")
        // Today's first GEOFENCE_IN event of vehicle 201 is the alert expected in the detail. Its
        // formatted time also anchors the next assertion.
        val arrival = store.events(201, today, store.now, "GEOFENCE_IN").first()
        val detail = open<SMSEmailDetailActivity>(f.requireActivity(), Store.format(arrival.time))
        assertTrue("Geofence in" in texts(detail))
        // indexOf finds the first text equal to the arrival time, and +1 takes the text that
        // follows it in depth-first order.
        assertEquals("0", texts(detail).let { it[it.indexOf(Store.format(arrival.time)) + 1] }) // Times: sent by e-mail only
    }

    @Test
    fun e14_geofenceHistoryFiltersVehiclesOpensVisitsAndVisitMap() {
        val f = report(R.id.geofenceHistorySummaryFragment, "Client Warehouse Whitefield") as GeofenceHistorySummaryFragment
        // Reads the vehicle set afresh on each call, so the wait below sees the rows as the filter
        // reloads them.
        val fenced = { f.tableAdapter!!.getRows().map { it.vehicleNo }.toSet() }
        val before = fenced()
        f.onOptionsItemSelected(RoboMenuItem(R.id.menu_filter))
        applyFilter(R.id.objectRadio, "Truck 01", "Sales Car")
        // The expected rows are the chosen vehicles intersected with those fenced before. A chosen
        // vehicle that had no rows is therefore not expected.
        waitUntil("the chosen vehicles' rows") { fenced() == before.intersect(setOf("Truck 01", "Sales Car")) }
        // Proves the filter removed at least one vehicle. If before already held only the chosen
        // vehicles, the wait above would pass without any filtering.
        assertTrue(before.size > fenced().size)
        tap(f.requireView(), "Client Warehouse Whitefield")
        val arrival = store.events(201, today, store.now, "GEOFENCE_IN").first { it.detail == "Client Warehouse Whitefield" }
        val visits = open<GeofenceReportDetailActivity>(f.requireActivity(), Store.format(arrival.time))
        // The visits list is tapped on the arrival's time. The map must then show the store's
        // address for that arrival's coordinates.
        tap(visits.window.decorView, Store.format(arrival.time))
        open<GeoFenceMapActivity>(visits, store.address(arrival.lat, arrival.lng))
    }

    @Test
    fun e15_poiVisitSummaryOpensVisits() {
        val f = report(R.id.poiVisitSummaryFragment, "Hebbal Fuel Station")
        tap(f.requireView(), "Hebbal Fuel Station")
        val visits = open<PoiDetailActivity>(f.requireActivity(), "Hebbal Fuel Station").tableAdapter!!.getRows()
        // With three visits, for example, poiNo must read "1", "2", "3" in row order.
        assertEquals(visits.indices.map { "${it + 1}" }, visits.map { it.poiNo }) // "No" numbers the visits
    }

    @Test
    fun e16_alertSummaryOfTheChosenVehicleOpensItsAlertsAndOneOnTheMap() {
        val f = filteredSummary(R.id.alertSummaryFragment, R.id.objectRadio, "Truck 01") as AlertSummaryFragment
        // filteredSummary kept only Truck 01 in the object tab, so every row must belong to it.
        waitUntil("Truck 01's alerts") { f.tableAdapter!!.getRows().map { it.vehicleNo }.toSet() == setOf("Truck 01") }
        val arrivals = store.events(201, today, store.now, "GEOFENCE_IN")
        // The Geofence in row's total must equal today's GEOFENCE_IN count for 201. single() also
        // fails if that alert type appears in more than one row.
        assertEquals(arrivals.size, f.tableAdapter!!.getRows().single { it.getAlertType() == "Geofence in" }.getTotalAlert())
        tap(f.requireView(), "Geofence in")
        // The first arrival's address finds its row in the detail. The map title joins the alert
        // type and the event's detail text.
        val location = store.address(arrivals[0].lat, arrivals[0].lng)
        val detail = open<AlertDetailActivity>(f.requireActivity(), location)
        tap(detail.window.decorView, location)
        open<AlertDetailMapActivity>(detail, "Geofence in: ${arrivals[0].detail}")
    }

    @Test
    fun e17_driverAlertSummaryOpensDriverAlerts() {
        val f = report(R.id.dormeRaSummaryFragment, "Ravi Kumar")
        tap(f.requireView(), "Ravi Kumar")
        // A driver row opens that driver's alerts, which must list Truck 01.
        open<DormeRaDetailActivity>(f.requireActivity(), "Truck 01")
    }

    @Test
    fun e18_adasDmsPerObjectOpensEventList() {
        val f = report(R.id.adasDmsObjectSummaryFragment, "Truck 01")
        tap(f.requireView(), "Truck 01")
        // The per-object detail must list a Harsh acceleration event.
        open<AdasDmsObjectDetail>(f.requireActivity(), "Harsh acceleration")
    }

    @Test
    fun e19_adasDmsPerDriverOpensEventList() {
        val f = report(R.id.adasDmsDriverSummaryFragment, "Anita Rao") as app.reports.BaseReportFragment<*>
        // Switches to table mode before tapping. The first text found depth first under the table
        // must be the driver column title.
        f.onOptionsItemSelected(RoboMenuItem(R.id.menu_table))
        waitUntil("the table") { f.binding.panelTableView.root.isShown }
        assertEquals(f.getString(R.string.master_driver), texts(f.binding.panelTableView.root).first()) // the first column's title
        tap(f.requireView(), "Anita Rao")
        open<AdasDmsDriverDetail>(f.requireActivity(), "Phone use").also { shows(it.window.decorView, "Sales Car") } // her vehicle
    }

    @Test
    fun e20_ecoDrivingRatesDriversAndOpensViolations() {
        val f = report(R.id.valmeDorSummaryFragment, "Ravi Kumar")
        tap(f.requireView(), "Ravi Kumar")
        open<ValmeDorDetailActivity>(f.requireActivity(), "Harsh braking")
        // Back on the summary, the text ending with the violations string is clicked. The list it
        // opens is again started from the summary's activity.
        find(f.requireView()) { it is TextView && it.isShown && it.text.endsWith(f.getString(R.string.violations)) }!!.performClick()
        open<ValmeDorViolationActivityNew>(f.requireActivity(), "Harsh braking")
    }

    @Test
    fun e21_ragScoreSummaryOfTheChosenBandOpensADriversScores() {
        // Ravi Kumar drove with a harsh acceleration and a harsh braking today (200 points, amber).
        val f = filteredSummary(R.id.ragScoreSummaryFragment, R.id.rbVehicle, "Green") as RagScoreSummaryFragment
        // All store drivers except the amber one are expected, in store order, because the check
        // is list equality.
        val green = store.drivers.map { it.name } - "Ravi Kumar"
        waitUntil("the green drivers") { f.tableAdapter!!.getRows().map { it.driverName } == green }
        // The first green row is tapped by its driver name. Its detail must show that row's total
        // score and harsh-cornering count.
        val row = f.tableAdapter!!.getRows()[0]
        tap(f.requireView(), row.driverName)
        val detail = open<RagScoreDetailActivity>(f.requireActivity(), "${row.totalScore}")
        assertTrue("${row.harshCorneringOccurrences}" in texts(detail))
    }

    @Test
    fun e22_lockUnlockSummaryAfterFilterOpensUnlocksAndMap() {
        login()
        val f = openScreen(R.id.lockUnlockSummaryFragment)
        // This report shows its filter dialog on its own. The test waits for a showing
        // FilterDialog2 and applies it unchanged through the toolbar's apply action.
        waitUntil("filter") { ShadowDialog.getShownDialogs().any { it is FilterDialog2 && it.isShowing } }
        val filter = ShadowDialog.getShownDialogs().last { it is FilterDialog2 } as FilterDialog2
        filter.findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar)!!.menu.performIdentifierAction(R.id.menu_apply, 0)
        shows(f.requireView(), "Truck 01")
        tap(f.requireView(), "Truck 01")
        // Today's first LOCK_OPEN event of 201 gives the detail's expected time and, once that
        // time is tapped, the map's expected address.
        val unlock = store.events(201, today, store.now, "LOCK_OPEN").first()
        val detail = open<LockUnlockDetailActivity>(f.requireActivity(), Store.format(unlock.time))
        tap(detail.window.decorView, Store.format(unlock.time))
        open<LockUnlockMapActivity>(detail, store.address(unlock.lat, unlock.lng))
    }

    @Test
    fun e23_elockStatusShowsLocksAndOpensOneOnTheMap() {
        val f = report(R.id.cyviLixSummaryFragment, "Truck 01") as CyviLixSummaryFragment
        // Tanker 02 must be listed as well, so the status covers more than one lock.
        assertTrue("Tanker 02" in texts(f.requireView()))
        tap(f.requireView(), "Truck 01")
        val map = open<CyviLixMapActivity>(f.requireActivity(), store.latest(201)!!.let { store.address(it.lat, it.lng) })
        // The map must show the percent stored in elockBattery for vehicle 201, matched exactly
        // with a space on each side of %.
        val battery = store.table("elockBattery").first { it["vehicleId"].asInt == 201 }["percent"].asInt
        assertTrue("$battery % " in texts(map))
    }

    @Test
    fun e24_elockViolationsOfTheChosenLocksOpenTheirListAndOneOnTheMap() {
        val f = filteredSummary(R.id.violationSummaryFragment, R.id.objectRadio, "Truck 01", "Sales Car") as ViolationSummaryFragment
        // Sales Car was chosen too, yet only Truck 01 may remain as a row.
        waitUntil("the chosen e-locks") { f.tableAdapter!!.getRows().map { it.vehicleName } == listOf("Truck 01") }
        val violations = store.table("elockViolations")
            .filter { it["vehicleId"].asInt == 201 && store.now.minusMinutes(it["ago"].asLong) >= today }
        // The count of unlock_attempts violations is compared as a string with the row's
        // unlockAttempts text.
        assertEquals("${violations.count { it["type"].asString == "unlock_attempts" }}", f.tableAdapter!!.getRows().single().unlockAttempts)
        tap(f.requireView(), "Truck 01")
        val detail = open<ViolationDetailActivity>(f.requireActivity(), "Unlock attempt")
        // The detail must hold every violation of the day, not just the unlock attempts.
        assertEquals(violations.size, detail.tableAdapter!!.itemCount)
        tap(detail.window.decorView, "Unlock attempt")
        open<ViolationMapActivity>(detail, "Unlock attempt")
    }
}
