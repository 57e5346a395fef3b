package welratec.trakzee.reports

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.expiry.TalmeRioFragment
import app.map.Resource
import app.reports.BaseReportViewModel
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
import welratec.trakzee.models.DebitSummaryItem
import welratec.trakzee.models.EfficiencySummaryItem
import welratec.trakzee.models.EventWiseFuelUsageSummaryModel
import welratec.trakzee.models.FuelUsageSummaryItem
import welratec.trakzee.models.MasterTemperatureSummaryItem
import welratec.trakzee.models.VehicleTireAllocationTireSummaryModel
import welratec.trakzee.reports.debit.DebitDetail
import welratec.trakzee.reports.efficiency.ObjectEfficiencyDetailActivity
import welratec.trakzee.reports.eventwisefuelusage.EventWiseFuelUsageDetailActivity
import welratec.trakzee.reports.fuelfilldrain.FuelDetailCardActivity
import welratec.trakzee.reports.fuelfilldrain.FuelFillDrainDetailActivity
import welratec.trakzee.reports.fuelusage.FuelUsageDetail
import welratec.trakzee.reports.rpm.RPMSummaryDetailActivity
import welratec.trakzee.reports.schedule.AddScheduleActivity
import welratec.trakzee.reports.schedule.ScheduleReportDetailActivity
import welratec.trakzee.reports.temperature.TemperatureDetailActivity
import welratec.trakzee.reports.temperature.TemperatureDetailSummaryActivity
import welratec.trakzee.reports.vehicletireallocation.TireEvents
import welratec.trakzee.reports.vehicletireallocation.VelraTro
import welratec.trakzee.reports.velratro.VelraTroDetail
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Calendar

/** E25–E41: efficiency, tire, fuel, temperature, RPM, expiry, credit/debit, speed, inactive, cost and schedule reports. */
class ReportsFTest : AppTest() {
    private val day = DateTimeFormatter.ofPattern("dd-MM-yyyy")
    private val today get() = store.now.toLocalDate().atStartOfDay()
    private val twoDaysAgo get() = today.minusDays(2)

    private fun millis(t: LocalDateTime) = t.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()
    private fun calendar(t: LocalDateTime) = Calendar.getInstance().apply { timeInMillis = millis(t) }
    private inline fun <reified T> bean(json: String): T = Gson().fromJson(json, T::class.java)
    private fun shown(root: View, text: String) = texts(root).any { it.contains(text) }

    /** The user's reports open as tables (the login's default view is cards, of which only the first fits the screen). */
    private fun tables() = store.table("logins").first { it["user_id"].asInt == 101 }.addProperty("default_report_view", 0)

    /** Taps the table row or card that shows [text]. */
    private fun tap(root: View, text: String) {
        fun find(v: View): View? = when {
            v is TextView && v.text.toString() == text && v.isShown -> v
            v is android.view.ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it)) }
            else -> null
        }
        var row = find(root) ?: throw AssertionError("no row shows $text")
        while (row.parent !is RecyclerView) row = row.parent as View
        row.performClick()
    }

    @Test
    fun e25_objectEfficiencyDetailShowsWorkingHoursPerDay() {
        login()
        val screen = launch<ObjectEfficiencyDetailActivity> {
            putExtra("objectEfficiencySummaryData", bean<EfficiencySummaryItem>("""{"vehicle_id":201,"vehicle_no":"Truck 01"}"""))
            putExtra("from", millis(twoDaysAgo)).putExtra("to", millis(store.now))
        }
        val yesterday = store.durations(201, today.minusDays(1), today.minusSeconds(1))
        val working = "%.2f".format((yesterday[State.RUNNING]!! + yesterday[State.IDLE]!!).toMinutes() / 60.0)
        waitUntil("yesterday's working hours") { shown(screen.window.decorView, working) }
        assertTrue(shown(screen.window.decorView, today.minusDays(1).format(day)))
    }

    @Test
    fun e26_tireEventSummaryDrillsDownToTheTiresEvents() {
        login()
        val summary = openScreen(R.id.velraTroSummaryFragment)
        waitUntil("tires") { shown(summary.requireView(), "MRF-201-FR") }
        tap(summary.requireView(), "MRF-201-FR")
        val detail = next<VelraTroDetail>(summary.requireActivity())
        waitUntil("events of the tire") { shown(detail.window.decorView, "Puncture repair") }
        assertFalse(shown(detail.window.decorView, "New tire on front left"))
    }

    @Test
    fun e27_tiresOfAVehicleThenEventsOfATire() {
        login()
        val tires = launch<TireEvents> { putExtra("dataItem", bean<VehicleTireAllocationTireSummaryModel>("""{"vehicle_id":201,"vehicle":"Truck 01"}""")) }
        waitUntil("tires of Truck 01") { shown(tires.window.decorView, "MRF-201-FL") }
        assertFalse(shown(tires.window.decorView, "APL-204-RL"))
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
        assertFalse(shown(screen, "Courier Bike"))
    }

    @Test
    fun e29_fuelFillDrainShowsTodaysFillThenWhere() {
        tables()
        login()
        val fill = store.events(202, today, store.now, "FUEL_FILL").single().detail.removeSuffix(" L")
        val summary = openScreen(R.id.fuelFillDrainSummaryFragment)
        val screen = summary.requireView()
        waitUntil("the fill of Sales Car") { shown(screen, "Sales Car") && shown(screen, fill) }
        tap(screen, "Sales Car")
        val detail = next<FuelFillDrainDetailActivity>(summary.requireActivity())
        waitUntil("the fill") { shown(detail.window.decorView, "$fill L") && shown(detail.window.decorView, "Hebbal Fuel Station") }
        summary.onOptionsItemSelected(org.robolectric.fakes.RoboMenuItem(R.id.menu_card))
        waitUntil("the cards") { (summary as ui.fuelfilldrain.FuelFillDrainSummaryFragment).currentViewMode == 1 }
        tap(screen, "Sales Car")
        val card = next<FuelDetailCardActivity>(summary.requireActivity())
        val time = store.events(202, today, store.now, "FUEL_FILL").single().time.format(DateTimeFormatter.ofPattern("hh:mm a"))
        waitUntil("the fill's time on its card") { shown(card.window.decorView, time) }
    }

    @Test
    fun e30_fuelUsageDetailShowsTripsOfTheVehicle() {
        login()
        val trip = store.trips(202, twoDaysAgo, store.now).first()
        val screen = launch<FuelUsageDetail> {
            putExtra("FuelUsageSummaryData", bean<FuelUsageSummaryItem>("""{"vehicle_id":"202","vehicle_number":"Sales Car"}"""))
            putExtra("from", millis(twoDaysAgo)).putExtra("to", millis(store.now))
        }
        waitUntil("first trip") { shown(screen.window.decorView, store.address(trip.end.lat, trip.end.lng)) }
    }

    @Test
    fun e31_eventWiseFuelUsageShowsTheRefill() {
        login()
        val screen = launch<EventWiseFuelUsageDetailActivity> {
            putExtra("EventWiseFuelUsage", bean<EventWiseFuelUsageSummaryModel>("""{"vehicle_id":202,"object_number":"Sales Car"}"""))
            putExtra("from", millis(store.now.minusDays(1))).putExtra("to", millis(store.now))
        }
        waitUntil("refill") { shown(screen.window.decorView, "Refill") }
    }

    @Test
    fun e32_temperaturePerDayThenTheDaysReadings() {
        login()
        val screen = launch<TemperatureDetailActivity> {
            putExtra("temperatureSummaryData", bean<MasterTemperatureSummaryItem>("""{"object_id":"203","object_name":"Reefer Van","port_id":1}"""))
            putExtra("from", millis(twoDaysAgo)).putExtra("to", millis(store.now))
        }
        val yesterday = today.minusDays(1).format(day)
        waitUntil("days") { shown(screen.window.decorView, yesterday) }
        tap(screen.window.decorView, yesterday)
        val readings = next<TemperatureDetailSummaryActivity>(screen)
        val reading = store.positions(203, today.minusDays(1).withHour(7).withMinute(15), today.minusDays(1).withHour(7).withMinute(15)).single()
        waitUntil("07:15 reading") { shown(readings.window.decorView, "07:15:00") && shown(readings.window.decorView, reading.temperature.toString()) }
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
        assertFalse(shown(screen, "UPI"))
    }

    @Test
    fun e37_debitDetailChargesActiveVehicles() {
        login()
        val screen = launch<DebitDetail> {
            putExtra("DebitSummaryData", DebitSummaryItem())
            putExtra("from", millis(today)).putExtra("to", millis(store.now))
        }
        val active = store.vehiclesOf(store.user(101)!!).count { !it.expiry.isBefore(store.now.toLocalDate()) }
        waitUntil("vehicle charges") { texts(screen.window.decorView).containsAll(listOf("Vehicle", "$active")) }
    }

    @Test
    fun e38_speedVsDistanceSplitsTheDistanceBySpeed() {
        login()
        val model = BaseReportViewModel()
        model.loadSpeedVsDistance(calendar(twoDaysAgo), calendar(store.now), "201", "Open")
        waitUntil("speed vs distance") { model.speedVsDistance.value != null }
        val row = (model.speedVsDistance.value as Resource.Success).data.single()
        assertEquals(store.distance(201, twoDaysAgo, store.now), row.totalDistance, 0.1)
        assertEquals(row.totalDistance, row.speed_0_20 + row.speed_21_40 + row.speed_41_60 + row.speed_61_80 + row.speed_81_100, 0.3)
    }

    @Test
    fun e39_inactiveSummaryAndDetail() {
        login()
        val model = BaseReportViewModel()
        model.loadInactiveSummary(calendar(today), calendar(store.now), "206", "Open")
        model.loadInactiveDetail(calendar(today), calendar(store.now), 206, "Open")
        waitUntil("inactive reports") { model.inactiveSummaries.value != null && model.inactiveDetails.value != null }
        assertEquals(1, (model.inactiveSummaries.value as Resource.Success).data.single().totalNoOfInactive)
        val gap = (model.inactiveDetails.value as Resource.Success).data.single()
        assertEquals(today.format(day), gap.startDate)
        assertEquals(store.address(store.latest(206)!!.lat, store.latest(206)!!.lng), gap.location)
    }

    @Test
    fun e40_vehicleCostSpreadsExpensesOverTheMonth() {
        store.table("expenses").add(Gson().fromJson("""{"id":900,"vehicle_id":205,"amount":600,"day":0}""", com.google.gson.JsonObject::class.java))
        tables()
        login()
        val screen = openScreen(R.id.vehicleCostSummaryFragment).requireView()
        val minutes = java.time.Duration.between(today, store.now).toMinutes().coerceAtLeast(1)
        val perMonth = Math.round(store.table("expenses").filter { it["vehicle_id"].asInt == 205 && it["day"]?.asInt == 0 }
            .sumOf { it["amount"].asDouble } / (minutes / 1440.0) * 30 * 100) / 100.0
        waitUntil("cost of Courier Bike") { shown(screen, "Courier Bike") && shown(screen, "$perMonth") }
    }

    @Test
    fun e41_reportSchedulesListAndAdd() {
        login()
        val summary = openScreen(R.id.rpmSummaryFragment)
        val schedule = shadowOf(summary.requireActivity()).optionsMenu.findItem(R.id.menu_schedule)
        assertTrue(schedule.isVisible)
        summary.onOptionsItemSelected(schedule)
        val list = next<ScheduleReportDetailActivity>(summary.requireActivity())
        waitUntil("schedules") { shown(list.window.decorView, "Daily RPM summary") }
        shadowOfMenu(list, R.id.menu_add)
        val add = next<AddScheduleActivity>(list)
        add.binding.etReportName.setText("")
        add.binding.btnSave.performClick()
        assertEquals(add.getString(R.string.please_enter_report_name), ShadowToast.getTextOfLatestToast())
        add.binding.etReportName.setText("Weekly RPM")
        add.binding.btnSave.performClick()
        waitUntil("saved") { add.isFinishing }
        assertTrue(store.table("scheduleReports").any { it["name"].asString == "Weekly RPM" && it["screenId"].asString == "1865" })
    }

    @Test
    fun unknownVehicleGetsTheServersMessage() {
        login()
        launch<TireEvents> { putExtra("dataItem", bean<VehicleTireAllocationTireSummaryModel>("""{"vehicle_id":999,"vehicle":"Nobody"}""")) }
        waitUntil("error message") { ShadowToast.getTextOfLatestToast() == "Unknown vehicle 999" }
    }

    private fun shadowOfMenu(activity: android.app.Activity, itemId: Int) {
        activity.onOptionsItemSelected(org.robolectric.fakes.RoboMenuItem(itemId))
    }
}
