/*
 * Drives the report screens, reached from the drawer or from a filtered summary, through their
 * drill-down activities, and compares what they show with values the stub store computes for
 * today's window, from midnight of store.now's day up to store.now. Each test logs in, directly or
 * through filteredSummary, waits for the adapter or the visible texts to settle, taps a row with
 * tap, and picks up the started activity with next. The helpers read visible texts, format days,
 * and switch user 101's default report view to tables, so that rows rather than cards are on
 * screen. Expected numbers come from the store's durations, events, trips, positions, distances
 * and expenses tables.
 */
package welratec.trakzee.reports

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.expiry.TalmeRioFragment
import app.reports.filteredSummary
import com.google.gson.Gson
import com.welratec.trakzeelocal.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.server.State
import testing.AppTest
import welratec.trakzee.reports.debit.DebitDetail
import welratec.trakzee.reports.debit.DebitSummaryFragment
import welratec.trakzee.reports.efficiency.EfficiencySummaryFragment
import welratec.trakzee.reports.efficiency.ObjectEfficiencyDetailActivity
import welratec.trakzee.reports.eventwisefuelusage.EventWiseFuelUsageDetailActivity
import welratec.trakzee.reports.eventwisefuelusage.EventWiseFuelUsageSummaryFragment
import welratec.trakzee.reports.fuelfilldrain.FuelDetailCardActivity
import welratec.trakzee.reports.fuelfilldrain.FuelFillDrainDetailActivity
import welratec.trakzee.reports.fuelusage.FuelUsageDetail
import welratec.trakzee.reports.fuelusage.FuelUsageSummaryFragment
import welratec.trakzee.reports.inactive.InactiveDetailActivity
import welratec.trakzee.reports.inactive.InactiveSummaryFragment
import welratec.trakzee.reports.rpm.RPMSummaryDetailActivity
import welratec.trakzee.reports.schedule.AddScheduleActivity
import welratec.trakzee.reports.schedule.ScheduleReportDetailActivity
import welratec.trakzee.reports.speedvsdistance.SpeedVsDistanceFragment
import welratec.trakzee.reports.temperature.TemperatureDetailActivity
import welratec.trakzee.reports.temperature.TemperatureDetailSummaryActivity
import welratec.trakzee.reports.temperature.TemperatureSummaryFragment
import welratec.trakzee.reports.vehicletireallocation.TireAllocationSummaryFragment
import welratec.trakzee.reports.vehicletireallocation.TireEvents
import welratec.trakzee.reports.vehicletireallocation.VelraTro
import welratec.trakzee.reports.velratro.VelraTroDetail
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter

/** E25–E41: efficiency, tire, fuel, temperature, RPM, expiry, credit/debit, speed, inactive, cost and schedule reports. */
class ReportsFTest : AppTest() {
    /**
     * Day format matched against the dates shown on detail screens.
     */
    private val day = DateTimeFormatter.ofPattern("dd-MM-yyyy")
    /**
     * A getter, so it is recomputed from store.now on each read; midnight of that day is the lower
     * bound of the store queries below.
     */
    private val today get() = store.now.toLocalDate().atStartOfDay()
    private val twoDaysAgo get() = today.minusDays(2)

    private fun millis(t: LocalDateTime) = t.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()
    private inline fun <reified T> bean(json: String): T = Gson().fromJson(json, T::class.java)
    /**
     * This is a substring match, so a shown "112.50" also satisfies "12.5"; numeric checks rely on
     * the expected number not appearing inside another text on screen.
     */
    private fun shown(root: View, text: String) = texts(root).any { it.contains(text) }

    /** The user's reports open as tables (the login's default view is cards, of which only the first fits the screen). */
    private fun tables() = store.table("logins").first { it["user_id"].asInt == 101 }.addProperty("default_report_view", 0)

    /** Taps the table row or card that shows [text]. */
    private fun tap(root: View, text: String) {
        // Depth-first search for the first visible TextView whose whole text equals text; isShown
        // skips matching views that are hidden.
        fun find(v: View): View? = when {
            v is TextView && v.text.toString() == text && v.isShown -> v
            v is android.view.ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it)) }
            else -> null
        }
        var row = find(root) ?: throw AssertionError("no row shows $text")
        // Climbs to the direct child of the RecyclerView, the row itself, and clicks that; a match
        // outside any RecyclerView climbs until the parent is no longer a View, and the cast then
        // throws.
        while (row.parent !is RecyclerView) row = row.parent as View
        row.performClick()
    }

    @Test
    fun e25_objectEfficiencyOfTheChosenVehiclesOpensTheirHoursPerDay() {
        // filteredSummary opens the summary with the object filter and the named vehicles chosen;
        // the rows are expected in the order given.
        val summary = filteredSummary(R.id.efficiencySummaryFragment, R.id.objectRadio, "Truck 01", "Sales Car") as EfficiencySummaryFragment
        waitUntil("the chosen vehicles") { summary.tableAdapter!!.getRows().map { it.getVehicleNo() } == listOf("Truck 01", "Sales Car") }
        val d = store.durations(201, today, store.now)
        // Working hours are running plus idle minutes for vehicle 201 since midnight, divided by
        // 60 and shown to two decimals; for example 90 plus 45 minutes gives 135 / 60 = 2.25,
        // shown as "2.25".
        val working = "%.2f".format((d[State.RUNNING]!! + d[State.IDLE]!!).toMinutes() / 60.0)
        assertEquals(working, summary.tableAdapter!!.getRows()[0].getWorking_time())
        // The tap needs the exact cell text, which here carries the "1 " prefix in front of the
        // vehicle name.
        tap(summary.requireView(), "1 Truck 01")
        val detail = next<ObjectEfficiencyDetailActivity>(summary.requireActivity())
        waitUntil("today's working hours") { shown(detail.window.decorView, working) }
        // Today's date must also be on the detail, showing that the listed day is today.
        assertTrue(shown(detail.window.decorView, today.format(day)))
    }

    @Test
    fun e26_tireEventSummaryDrillsDownToTheTiresEvents() {
        login()
        val summary = openScreen(R.id.velraTroSummaryFragment)
        waitUntil("tires") { shown(summary.requireView(), "MRF-201-FR") }
        tap(summary.requireView(), "MRF-201-FR")
        val detail = next<VelraTroDetail>(summary.requireActivity())
        waitUntil("events of the tire") { shown(detail.window.decorView, "Puncture repair") }
        // The detail must not show this event text, so it lists only the events of the tapped
        // tire.
        assertFalse(shown(detail.window.decorView, "New tire on front left"))
    }

    @Test
    fun e27_tireAllocationOfTheChosenVehiclesThenTiresOfOneThenEventsOfATire() {
        tables()
        val summary = filteredSummary(R.id.tireAllocationSummaryFragment, R.id.objectRadio, "Truck 01", "Sales Car", "Staff Bus")
            as TireAllocationSummaryFragment
        // Sales Car is chosen but missing from the expected rows, so a chosen vehicle without
        // tires is left out of the allocation table.
        waitUntil("the chosen vehicles with tires") { summary.tableAdapter!!.getRows().map { it.vehicle } == listOf("Truck 01", "Staff Bus") }
        tap(summary.requireView(), "Truck 01")
        val tires = next<TireEvents>(summary.requireActivity())
        waitUntil("tires of Truck 01") { shown(tires.window.decorView, "MRF-201-FL") }
        // The vehicle's total event count in the summary must equal the sum of the per-tire counts
        // on the next screen.
        assertEquals(summary.tableAdapter!!.getRows()[0].totalEvents, tires.tableAdapter!!.getRows().sumOf { it.totalVelraTro })
        tap(tires.window.decorView, "MRF-201-FR")
        val events = next<VelraTro>(tires)
        waitUntil("events of MRF-201-FR") { shown(events.window.decorView, "Rotated from rear axle") }
    }

    @Test
    fun e28_fuelConsumptionListsVehiclesWithAFuelSensor() {
        tables()
        login()
        val screen = openScreen(R.id.fuelConsumptionSummaryFragment).requireView()
        waitUntil("fuel vehicles") { shown(screen, "Truck 01") && shown(screen, "Staff Bus") }
        // Courier Bike must not appear, since only vehicles with a fuel sensor are listed.
        assertFalse(shown(screen, "Courier Bike"))
    }

    @Test
    fun e29_fuelFillDrainShowsTodaysFillThenWhere() {
        tables()
        login()
        // single() fails the test unless vehicle 202 has exactly one fuel fill today; the " L"
        // unit is removed so the bare number is matched, for example "40 L" becomes "40".
        val fill = store.events(202, today, store.now, "FUEL_FILL").single().detail.removeSuffix(" L")
        val summary = openScreen(R.id.fuelFillDrainSummaryFragment)
        val screen = summary.requireView()
        waitUntil("the fill of Sales Car") { shown(screen, "Sales Car") && shown(screen, fill) }
        tap(screen, "Sales Car")
        val detail = next<FuelFillDrainDetailActivity>(summary.requireActivity())
        waitUntil("the fill") { shown(detail.window.decorView, fill) && shown(detail.window.decorView, "Hebbal Fuel Station") }
        // Switches the same summary to cards through its menu item and waits for currentViewMode 1
        // before tapping again, so the second tap lands on a card.
        summary.onOptionsItemSelected(org.robolectric.fakes.RoboMenuItem(R.id.menu_card))
        waitUntil("the cards") { (summary as ui.fuelfilldrain.FuelFillDrainSummaryFragment).currentViewMode == 1 }
        tap(screen, "Sales Car")
        val card = next<FuelDetailCardActivity>(summary.requireActivity())
        // The card shows the fill's time in 12-hour hh:mm a form.
        val time = store.events(202, today, store.now, "FUEL_FILL").single().time.format(DateTimeFormatter.ofPattern("hh:mm a"))
        waitUntil("the fill's time on its card") { shown(card.window.decorView, time) }
    }

    @Test
    fun e30_fuelUsageSummaryOpensTheTripsOfAVehicle() {
        login()
        val summary = openScreen(R.id.fuelUsageSummaryFragment) as FuelUsageSummaryFragment
        val trips = store.trips(202, today, store.now)
        // The summary counts as loaded once Sales Car's row has as many trips as the store returns
        // for vehicle 202 today; orEmpty covers an adapter that is not there yet.
        waitUntil("the summary") { summary.tableAdapter?.getAllData().orEmpty().any { it.vehicleNumber == "Sales Car" && it.trips == trips.size } }
        tap(summary.requireView(), "Sales Car")
        val detail = next<FuelUsageDetail>(summary.requireActivity())
        // Every trip's end address, as the store resolves it, must be on the detail screen.
        waitUntil("the trips") { trips.all { shown(detail.window.decorView, store.address(it.end.lat, it.end.lng)) } }
    }

    @Test
    fun e31_eventWiseFuelUsageSummaryOpensTheRefill() {
        login()
        val summary = openScreen(R.id.eventWiseFuelUsageSummaryFragment) as EventWiseFuelUsageSummaryFragment
        val refills = store.events(202, today, store.now, "FUEL_FILL").size
        waitUntil("the summary") { summary.tableAdapter?.getAllData().orEmpty().any { it.objectNumber == "Sales Car" && it.refills == refills } }
        tap(summary.requireView(), "Sales Car")
        val detail = next<EventWiseFuelUsageDetailActivity>(summary.requireActivity())
        // Each refill is a text exactly equal to "Refill", so counting that text must give the
        // store's number of refills.
        waitUntil("the refill") { texts(detail).count { it == "Refill" } == refills }
    }

    @Test
    fun e32_temperatureSummaryThenTheDayThenItsReadings() {
        login()
        val summary = openScreen(R.id.temperatureSummaryFragment) as TemperatureSummaryFragment
        // Only positions that carry a temperature count as readings.
        val readings = store.positions(203, today, store.now).filter { it.temperature != null }
        waitUntil("the summary") { summary.tableAdapter?.getAllData()?.map { it.objectName } == listOf("Reefer Van") }
        // The delta is 0.0, so the summary must hold exactly the store's highest reading.
        assertEquals(readings.maxOf { it.temperature!! }, summary.tableAdapter!!.getItem(0).maxTemperature, 0.0)
        tap(summary.requireView(), "Reefer Van")
        val days = next<TemperatureDetailActivity>(summary.requireActivity())
        // The day row is matched against the maximum in Kotlin's Double form; for example 4.5 is
        // looked for as "4.5".
        waitUntil("today") { shown(days.window.decorView, today.format(day)) && shown(days.window.decorView, "${readings.maxOf { it.temperature!! }}") }
        tap(days.window.decorView, today.format(day))
        // Takes the first reading at minute 0, 15, 30 or 45; first() throws if there is none.
        val quarter = readings.first { it.time.minute % 15 == 0 }
        val shownReadings = next<TemperatureDetailSummaryActivity>(days)
        waitUntil("the first reading") { shown(shownReadings.window.decorView, quarter.time.format(DateTimeFormatter.ofPattern("HH:mm:ss"))) }
    }

    @Test
    fun e33_rpmStatusShowsEachVehiclesEngineSpeed() {
        login()
        val screen = openScreen(R.id.rpmStatusFragment).requireView()
        waitUntil("vehicles") { shown(screen, "Truck 01") && shown(screen, "Tanker 02") }
    }

    @Test
    fun e34_rpmSummaryDrillsDownToWorkingPeriods() {
        login()
        val summary = openScreen(R.id.rpmSummaryFragment)
        waitUntil("vehicles") { shown(summary.requireView(), "Truck 01") }
        tap(summary.requireView(), "Truck 01")
        val detail = next<RPMSummaryDetailActivity>(summary.requireActivity())
        val trip = store.trips(201, today, store.now).first()
        // The first trip's start, in the store's own format, must appear as the first working
        // period.
        waitUntil("first working period") { shown(detail.window.decorView, stubs.server.Store.format(trip.from)) }
    }

    @Test
    fun e35_objectExpiryShowsExpiredAndExpiringVehicles() {
        login()
        val screen = (openScreen(R.id.talmeRioFragment) as TalmeRioFragment).requireView()
        waitUntil("expiry") { shown(screen, "Tanker 02") && shown(screen, "Expired") && shown(screen, "Expiring in 6 days") }
    }

    @Test
    fun e36_creditReportShowsTodaysCredits() {
        login()
        val screen = openScreen(R.id.creditReportFragment).requireView()
        waitUntil("today's credit") { shown(screen, "Card") }
        // UPI entries must not be shown, while the card credit is.
        assertFalse(shown(screen, "UPI"))
    }

    @Test
    fun e37_debitReportOpensTheChargesOfTheWallet() {
        login()
        val summary = openScreen(R.id.debitSummaryFragment) as DebitSummaryFragment
        waitUntil("the wallet") { summary.tableAdapter?.itemCount == 1 }
        val wallet = summary.tableAdapter!!.getItem(0)
        tap(summary.requireView(), store.user(101)!!.name)
        val detail = next<DebitDetail>(summary.requireActivity())
        // isBefore excludes today, so a vehicle whose expiry is today still counts as active.
        val active = store.vehiclesOf(store.user(101)!!).count { !it.expiry.isBefore(store.now.toLocalDate()) }
        // The charges screen must list the active-vehicle count with the wallet's opening and
        // closing balances as the summary reports them.
        waitUntil("the charges") { texts(detail).containsAll(listOf("Vehicle", "$active", "${wallet.openingBalance}", "${wallet.closingBalance}")) }
    }

    @Test
    fun e38_speedVsDistanceOfTheChosenVehiclesSplitsTheirDistanceBySpeed() {
        val summary = filteredSummary(R.id.speedVsDistanceFragment, R.id.objectRadio, "Truck 01", "Sales Car") as SpeedVsDistanceFragment
        waitUntil("the chosen vehicles") { summary.tableAdapter!!.getRows().map { it.vehicleNumber } == listOf("Truck 01", "Sales Car") }
        val row = summary.tableAdapter!!.getRows()[0]
        // The total distance for vehicle 201 must match the store's within 0.1.
        assertEquals(store.distance(201, today, store.now), row.totalDistance, 0.1)
        // The five speed bands must add up to the total within 0.3, which leaves room for rounding
        // in each band.
        assertEquals(row.totalDistance, row.speed_0_20 + row.speed_21_40 + row.speed_41_60 + row.speed_61_80 + row.speed_81_100, 0.3)
        assertTrue(shown(summary.requireView(), "${row.totalDistance}"))
    }

    @Test
    fun e39_inactiveObjectsOfTheChosenVehiclesOpenTheirPeriodsWithoutData() {
        val summary = filteredSummary(R.id.inactiveSummaryFragment, R.id.objectRadio, "Truck 01", "Tanker 02") as InactiveSummaryFragment
        waitUntil("the chosen vehicles") { summary.tableAdapter!!.getRows().map { it.vehicleNo } == listOf("Truck 01", "Tanker 02") }
        // Tanker 02 is the second row, following the chosen order, and must have exactly one
        // inactive period.
        val row = summary.tableAdapter!!.getRows()[1]
        assertEquals(1, row.totalNoOfInactive)
        tap(summary.requireView(), "Tanker 02")
        val detail = next<InactiveDetailActivity>(summary.requireActivity())
        // Vehicle 206's latest position is where its period without data is expected; that
        // position's address and the row's inactive time must both show.
        val last = store.latest(206)!!
        waitUntil("the period without data") {
            shown(detail.window.decorView, store.address(last.lat, last.lng)) && shown(detail.window.decorView, row.totalInactiveTime)
        }
    }

    @Test
    fun e40_vehicleCostSpreadsExpensesOverTheMonth() {
        // Adds a 600 expense with day 0 for vehicle 205 before login, so the cost summary loads
        // it.
        store.table("expenses").add(Gson().fromJson("""{"id":900,"vehicle_id":205,"amount":600,"day":0}""", com.google.gson.JsonObject::class.java))
        tables()
        login()
        val screen = openScreen(R.id.vehicleCostSummaryFragment).requireView()
        // Minutes since midnight, kept at 1 or more so the division below never divides by zero.
        val minutes = java.time.Duration.between(today, store.now).toMinutes().coerceAtLeast(1)
        // Spreads the day-0 expenses over the elapsed share of a day and scales them to 30 days,
        // rounded to two decimals; for example 600 after 720 minutes gives 600 / 0.5 * 30 =
        // 36000.0.
        val perMonth = Math.round(store.table("expenses").filter { it["vehicle_id"].asInt == 205 && it["day"]?.asInt == 0 }
            .sumOf { it["amount"].asDouble } / (minutes / 1440.0) * 30 * 100) / 100.0
        waitUntil("cost of Courier Bike") { shown(screen, "Courier Bike") && shown(screen, "$perMonth") }
    }

    @Test
    fun e41_reportSchedulesListAndAdd() {
        login()
        val summary = openScreen(R.id.rpmSummaryFragment)
        // The schedule item comes from the activity's options menu and must be visible before it
        // is selected.
        val schedule = shadowOf(summary.requireActivity()).optionsMenu.findItem(R.id.menu_schedule)
        assertTrue(schedule.isVisible)
        summary.onOptionsItemSelected(schedule)
        val list = next<ScheduleReportDetailActivity>(summary.requireActivity())
        waitUntil("schedules") { shown(list.window.decorView, "Daily RPM summary") }
        shadowOfMenu(list, R.id.menu_add)
        val add = next<AddScheduleActivity>(list)
        // An empty name must be refused with the toast, and the form must stay open for the second
        // attempt.
        add.binding.etReportName.setText("")
        add.binding.btnSave.performClick()
        assertEquals(add.getString(R.string.please_enter_report_name), ShadowToast.getTextOfLatestToast())
        add.binding.etReportName.setText("Weekly RPM")
        add.binding.btnSave.performClick()
        waitUntil("saved") { add.isFinishing }
        // The saved row must carry the new name and screenId "1865".
        assertTrue(store.table("scheduleReports").any { it["name"].asString == "Weekly RPM" && it["screenId"].asString == "1865" })
    }

    private fun shadowOfMenu(activity: android.app.Activity, itemId: Int) {
        // Hands a RoboMenuItem straight to onOptionsItemSelected, without going through the menu
        // UI.
        activity.onOptionsItemSelected(org.robolectric.fakes.RoboMenuItem(itemId))
    }
}
