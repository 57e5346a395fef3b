/*
 * Exercises the single-vehicle screen and the screens it opens, for vehicles addressed by their
 * ids. Each test opens a vehicle with open and reaches a feature through option or click. It takes
 * the started activity with next, then polls with waitUntil until the data appears in that
 * screen's texts or in a store table. Live positions are sent with LiveRoutes.publish on the
 * server's broker, and alerts go straight to the messaging service. Assertions such as counting
 * classifiedTrips rows equal to n, or single on elockCommands, rely on those tables being empty
 * when the test starts.
 */
package welratec.trakzee.main

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import app.expense.views
import app.reports.clickRow
import app.utils.AppPreferences
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.data.BarDataSet
import com.welratec.trakzeelocal.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.Marker
import org.osmdroid.views.overlay.Polyline
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.server.LiveRoutes
import stubs.server.Position
import testing.AppTest
import com.google.firebase.messaging.RemoteMessage
import org.robolectric.Robolectric
import welratec.trakzee.notification.FireBaseMessagingReceiver
import welratec.trakzee.main.livecamera.VideoPlayerActivity
import welratec.trakzee.main.parkingmode.ParkingViolationActivity
import welratec.trakzee.reports.adas.AdasDmsObjectDetail
import welratec.trakzee.reports.maintenance.MaintenanceDetailActivity
import java.time.Duration

class SingleVehicleActivityTest : AppTest() {
    /**
     * single fails the test when the window holds no MapView or more than one.
     */
    private fun map(a: Activity) = views(a.window.decorView).filterIsInstance<MapView>().single()

    @Test
    fun c3_singleVehicleShowsTooltipAndItsMarkerFollowsTheLiveFeed() {
        val a = open(201)
        val p = store.latest(201)!!
        // The tooltip shows the vehicle's name, its driver and the latest position's time,
        // formatted the way the store formats it.
        assertTrue(texts(a).containsAll(listOf("Truck 01", "Ravi Kumar", Store_format(p))))
        // The work-hour chart: today's hours running, idle and stopped.
        val bars = (a.findViewById<BarChart>(R.id.barChartTodayActivity)!!.data!!.dataSets.single() as BarDataSet).entries.map { it.y }
        // Each bar is hours to one decimal: minutes are divided by 6, rounded, then divided by 10,
        // so 95 minutes gives 15.83, which rounds to 16 and shows as 1.6.
        assertEquals(store.durations(201, store.now.toLocalDate().atStartOfDay(), store.now).values.map { Math.round(it.toMinutes() / 6.0) / 10f }, bars)
        // A lambda, so each call reads the marker's position afresh as new positions arrive.
        val marker = { map(a).overlays.filterIsInstance<Marker>().single().position }
        assertEquals(p.lat, marker().latitude, 1e-6)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10)) // the screen's timer opens the live connection
        // The real sleep gives the live connection time to come up off the main thread, and idle
        // then runs whatever it posted.
        Thread.sleep(1500)
        idle()
        for (n in 1..3) { // each position some seconds after the last
            // Each step moves latitude and longitude by 0.01 and time by 2 seconds, so step 3 lies
            // 0.03 away and 6 seconds later.
            LiveRoutes.publish(server.broker, Position(201, p.time.plusSeconds(2L * n), p.lat + 0.01 * n, p.lng + 0.01 * n, 40.0, 45.0, true,
                false, emptySet(), true, null, null, p.odometer))
            // The looper is advanced on every poll so that posted marker moves run; the latitude
            // must match within 1e-6.
            waitUntil("marker at position $n") { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); Math.abs(marker().latitude - (p.lat + 0.01 * n)) < 1e-6 }
            assertEquals(p.lng + 0.01 * n, marker().longitude, 1e-6)
        }
    }

    /**
     * Uses the store's own formatter, so the expected text matches the tooltip exactly.
     */
    private fun Store_format(p: Position) = stubs.server.Store.format(p.time)

    @Test
    fun c4_startAndEndTwoClassifiedTripsInARow() {
        val a = open(201)
        for (n in 1..2) {
            // The first trip is started from the options entry and the second from the on-screen
            // item with the same text, so both ways in are exercised.
            if (n == 1) option(a, "Trip Classification") else click(a, "Trip Classification")
            waitUntil("start dialog $n") { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.etTripName) != null }
            val start = ShadowDialog.getLatestDialog()
            start.findViewById<TextView>(R.id.etTripName)!!.text = "Depot run $n"
            start.findViewById<View>(R.id.rbBusiness)!!.performClick()
            // Cleared so that the start toast from trip 1 cannot satisfy the wait for trip 2.
            ShadowToast.reset()
            start.findViewById<View>(R.id.btnStartTrip)!!.performClick()
            // A row count equal to n shows that each start adds a new row.
            waitUntil("trip $n started") { store.table("classifiedTrips").size == n &&
                ShadowToast.getTextOfLatestToast() == app.getString(R.string.trip_started_successfully) }
            // While a trip is running, the same item opens the end dialog instead.
            click(a, "Trip Classification")
            waitUntil("end dialog $n") { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.btnEndTrip) != null }
            ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnEndTrip)!!.performClick()
            waitUntil("trip detail $n") { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.btnCloseTripDetail) != null }
            assertEquals("Business", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tvTripType)!!.text.toString())
            ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnCloseTripDetail)!!.performClick()
        }
        // Both rows have gained an end field, so ending a trip updates the row its start created.
        assertEquals(2, store.table("classifiedTrips").count { it.has("end") })
    }

    @Test
    fun c5_todaysTripsAreDrawnOnTheVehiclesMap() {
        val a = open(201) // demo's login has today's path shown
        // Passes once any polyline has at least two points, which is a drawn segment.
        waitUntil("the day's path") { map(a).overlays.filterIsInstance<Polyline>().any { it.actualPoints.size > 1 } }
    }

    @Test
    fun c6_parkingModeIsSwitchedOnAndOff() {
        val a = open(203)
        a.findViewById<View>(R.id.btnParking)!!.performClick()
        // Parking is checked on both sides: a row in the store's parking table and the id in the
        // session's parked list. The second tap has to clear both.
        waitUntil("parking on") { store.table("parking").any { it["vehicle_id"].asInt == 203 } && "203" in session.getParkingVehicleIds() }
        a.findViewById<View>(R.id.btnParking)!!.performClick()
        waitUntil("parking off") { store.table("parking").isEmpty() && "203" !in session.getParkingVehicleIds() }
    }

    @Test
    fun c7_alertOnAParkedVehicleOpensItsViolationAndViewOnMapClearsIt() {
        val a = open(203)
        a.findViewById<View>(R.id.btnParking)!!.performClick()
        waitUntil("parking on") { "203" in session.getParkingVehicleIds() }
        // The message is handed straight to a service instance's onMessageReceived, with data for
        // the parked vehicle 203.
        Robolectric.setupService(FireBaseMessagingReceiver::class.java).onMessageReceived(RemoteMessage.Builder("stand-in@fcm")
            .setData(mapOf("title" to "Ignition on", "alert_type" to "1", "vehicle_id" to "203", "vehicle_no" to "Reefer Van")).build())
        val manager = app.getSystemService(android.content.Context.NOTIFICATION_SERVICE) as android.app.NotificationManager
        // The notification is found by its title, and its content intent's saved Intent launches
        // the violation screen the way a tap would.
        val tap = shadowOf(shadowOf(manager).allNotifications.single { it.extras.getCharSequence("android.title").toString() == "Ignition on" }.contentIntent).savedIntent
        val screen = Robolectric.buildActivity(ParkingViolationActivity::class.java, tap).setup().get()
        assertTrue("Reefer Van" in texts(screen))
        screen.findViewById<View>(R.id.btnViewOnMap)!!.performClick()
        // View on map starts the next screen with the vehicle id in an int array extra, and it
        // also clears parking in the store and in the session.
        assertEquals(203, shadowOf(screen).nextStartedActivity.getIntArrayExtra("violationObjectId")!!.single())
        waitUntil("violation cleared") { store.table("parking").isEmpty() && "203" !in session.getParkingVehicleIds() }
    }

    @Test
    fun c8_eLockUnlockCommandIsSent() {
        val a = open(201)
        assertTrue("Locked" in texts(a))
        // Looked up by id across the whole view tree; single fails if more than one view carries
        // that id.
        views(a.window.decorView).single { it.id == R.id.actionButton }.performClick()
        waitUntil("command") { ShadowToast.getTextOfLatestToast() == a.getString(R.string.command_added_successfully) }
        // The screen showed Locked, and the command stored is Off.
        assertEquals("Off", store.table("elockCommands").single()["command"].asString)
    }

    @Test
    fun c9_engineParametersAndFaultCodes() {
        val a = open(202)
        option(a, "Engine Parameters")
        val obd = next<OBDParameterActivity>(a)
        waitUntil("parameters") { "Engine RPM" in texts(obd) }
        assertTrue(texts(obd).containsAll(listOf("2", "Coolant temperature")))
        obd.findViewById<View>(R.id.btnViewErrorCode)!!.performClick()
        val errors = next<Activity>(obd)
        // The screen opened by the error-code button lists fault code P0301.
        assertTrue(texts(errors).contains("P0301"))
    }

    @Test
    fun c10_tyrePressureShowsWheelsButNotTheSpare() {
        val a = open(201)
        option(a, "Tyre Pressure")
        val tpms = next<TPMSActivity>(a)
        waitUntil("wheels") { "84 psi" in texts(tpms) }
        // Exactly four texts end in psi, so the spare's reading is not shown.
        assertEquals(4, texts(tpms).count { it.endsWith(" psi") })
    }

    @Test
    fun c11_tooltipWidgetOpensItsDetail() {
        val a = open(203)
        click(a, "Object Information")
        val detail = next<TooltipWidgetDetailActivity>(a)
        // The expected values keep their trailing spaces, matching the text the detail screen
        // shows.
        assertTrue(texts(detail).containsAll(listOf("Object Information", "KA05RF7788 ", "South Hub ")))
    }

    @Test
    fun c11_batteryScreenShowsTheVehiclesCharge() {
        val a = open(205)
        option(a, "Battery SOC")
        val soc = next<SOCActivity>(a)
        assertTrue(texts(soc).containsAll(listOf("Battery SOC", "Main battery", "76 %", "Spare battery", "18 %")))
    }

    @Test
    fun c12_cameraImagesOfTheVehicle() {
        val a = open(204)
        option(a, "Camera")
        val images = next<Activity>(a)
        // Waits until exactly one text starts with Rear and a space, then checks the three camera
        // names.
        waitUntil("images") { texts(images).count { it.startsWith("Rear ") } == 1 }
        assertTrue(texts(images).containsAll(listOf("Front", "Door", "Rear")))
    }

    @Test
    fun c13_videoClipPlays() {
        val a = open(201)
        click(a, "ADAS")
        val widget = next<TooltipWidgetDetailActivity>(a)
        click(widget, "Harsh acceleration")
        val events = next<AdasDmsObjectDetail>(widget)
        // The event cards load asynchronously, so preview is clicked only once it is shown.
        waitUntil("the event cards") { events.findViewById<View>(R.id.tvPreview)?.isShown == true }
        events.findViewById<View>(R.id.tvPreview)!!.performClick()
        val player = next<VideoPlayerActivity>(events)
        // isPlaying is read straight after launch, so playback must start during the player's
        // setup.
        assertTrue(player.findViewById<android.widget.VideoView>(R.id.videoView)!!.isPlaying)
    }

    @Test
    fun c14_shareLocationSendsTheLink() {
        val a = open(202)
        option(a, "Share Location")
        val share = next<ShareLocationActivity>(a)
        share.findViewById<com.welratec.report.detail.componentes.ReportDetailEditText>(R.id.etMobileNumber)!!.setValueText("9845011223")
        // The send action is invoked through onOptionsItemSelected with a RoboMenuItem rather than
        // by tapping the toolbar.
        share.onOptionsItemSelected(RoboMenuItem(R.id.menu_send))
        waitUntil("link") { texts(share).any { it.contains("/live/1") } }
        // The screen shows the returned link, and exactly one share link is stored for vehicle
        // 202, with the SMS toast as the last message.
        assertEquals(202, store.table("shareLinks").single()["vehicle_id"].asInt)
        assertEquals("SMS sent to 9845011223", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun c15_findNearByListsPlacesAroundTheVehicle() {
        val a = open(205)
        option(a, "Find Near By")
        val near = next<Activity>(a)
        // The vehicle's address, looked up from its latest position, is listed along with a fuel
        // station.
        assertTrue(texts(near).containsAll(listOf(store.address(store.latest(205)!!.lat, store.latest(205)!!.lng), "Fuel station")))
    }

    @Test
    fun c16_playbackOfTheDayShowsItsTimeline() {
        val a = open(201)
        a.findViewById<View>(R.id.btnPlayback)!!.performClick()
        val from = LiveRoutes.millis(store.now.toLocalDate().atStartOfDay())
        // Playback asks for a date range through an activity result; the test answers the started
        // request with today from midnight to now, in LiveRoutes.millis form, at date position 0.
        shadowOf(a).receiveResult(shadowOf(a).nextStartedActivity, Activity.RESULT_OK,
            Intent().putExtra("from", from).putExtra("to", LiveRoutes.millis(store.now)).putExtra("datePosition", 0))
        val playback = next<PlaybackActivity>(a)
        waitUntil("timeline") { texts(playback).contains("Client Warehouse Whitefield") }
        playback.findViewById<View>(R.id.btnSettings)!!.performClick()
        val settings = ShadowDialog.getLatestDialog()
        settings.findViewById<View>(R.id.swShowAlert)!!.performClick() // alerts hidden
        settings.findViewById<View>(R.id.swNoSpeed)!!.performClick() // speed filter on, at the route's top speed
        settings.onBackPressed()
        // Pressing back saves the settings: the wait ends once user 101's customization row has
        // show_alert false and the dialog is closed.
        waitUntil("settings saved") { store.table("customizations").any { it["user_id"].asInt == 101 &&
            !it["details"].asJsonObject["show_alert"].asBoolean } && !settings.isShowing }
        val saved = store.table("customizations").single { it["user_id"].asInt == 101 }["details"].asJsonObject
        // The stored speed equals the playback screen's default speed.
        assertEquals(playback.getDefaultSpeed(), saved["speed"].asInt)
    }

    @Test
    fun c17_doorAndImmobilizeCommandsAreSent() {
        val a = open(201)
        // Door uses the on button and Immobilize the off button, so the commands are stored in
        // that order as DOOR_OPEN and then IMMOBILIZE_OFF.
        for ((name, button) in listOf("Door" to R.id.btnCommandOn, "Immobilize" to R.id.btnCommandOff)) {
            option(a, name)
            val screen = next<VehicleCommandActivity>(a)
            // Cleared so that the first command's toast cannot satisfy the wait for the second.
            ShadowToast.reset()
            screen.findViewById<View>(button)!!.performClick()
            waitUntil("$name command") { ShadowToast.getTextOfLatestToast() == a.getString(R.string.command_added_successfully) }
        }
        assertEquals(listOf("DOOR_OPEN", "IMMOBILIZE_OFF"), store.table("elockCommands").map { it["command"].asString })
    }

    @Test
    fun c17_maintenanceListsTheVehiclesReminders() {
        val screen = next<MaintenanceDetailActivity>(open(204).also { option(it, "Maintenance") })
        waitUntil("its reminders") { "Insurance renewal (Overdue)" in texts(screen) }
        // The overdue reminder is listed, while no text starts with Engine oil change.
        assertTrue(texts(screen).none { it.startsWith("Engine oil change") })
    }

    @Test
    fun expiredVehicleShowsItsExpiryInsteadOfItsScreen() {
        login()
        val screen = openScreen(R.id.objectStatus)
        waitUntil("the object list") { "Tanker 02" in texts(screen.requireView()) }
        clickRow(screen.requireView(), "Tanker 02")
        // For an expired vehicle the row shows a dialog with its expiry date instead of opening
        // the vehicle screen.
        assertTrue(texts(ShadowDialog.getLatestDialog().window!!.decorView).any { it.startsWith("Tanker 02 expired on ") })
        // A null next intent shows that no activity was started.
        assertEquals(null, shadowOf(screen.requireActivity()).nextStartedActivity)
    }
}
