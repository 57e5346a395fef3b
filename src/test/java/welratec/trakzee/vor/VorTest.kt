/*
 * Exercises the vehicles-on-rent screens against the store: the rent overview page with its
 * document download, the available-vehicle list and its order form, and the rent summary, rent
 * status and utilization reports with the screens they open. The view helpers build on each other:
 * find searches the view tree, cell climbs from a shown text to its parent, and placeOrder ticks
 * rows through cell and find before pressing the order button. The ordering test then reads the
 * store's rents and customers tables, so it checks what was stored as well as what the screen
 * showed.
 */
package welratec.trakzee.vor

import android.app.Activity
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import app.brinolin.BrinoLinFragment
import app.reports.clickRow
import com.google.gson.JsonObject
import com.welratec.trakzeelocal.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.Marker
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.server.Store
import testing.AppTest
import welratec.trakzee.main.PlaybackActivity
import welratec.trakzee.models.DrawerItem
import welratec.trakzee.vor.activity.PlaceOrderActivity
import welratec.trakzee.vor.activity.VorVehicleActivity
import welratec.trakzee.vor.reports.rentstatus.RentStatusDetailMapActivity
import welratec.trakzee.vor.reports.rentstatus.RentStatusFragment
import welratec.trakzee.vor.reports.rentsummary.RentDetailActivity
import welratec.trakzee.vor.reports.rentsummary.RentSummaryFragment
import welratec.trakzee.vor.reports.vehicleutilization.VehicleUtilizationDetailActivity
import welratec.trakzee.vor.reports.vehicleutilization.VehicleUtilizationFragment
import java.time.Duration
import java.time.LocalDateTime
import java.time.ZoneId

/** Vehicles on rent (J1–J5): Reefer Van (203) is on a month's rent to Metro Fresh Foods; Staff Bus's 3-day rent ended (vor.json). */
class VorTest : AppTest() {

    /**
     * Depth-first and pre-order: the root is tested before its children, and children go in index
     * order, so the first match in that order is returned; a leaf that does not match gives null.
     */
    private fun find(root: View, match: (View) -> Boolean): View? = if (match(root)) root
        else (root as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it), match) } }

    /** The table cell (or row) showing [text] under [root]. */
    private fun cell(root: View, text: String) = find(root) { it is TextView && it.text.toString() == text && it.isShown }!!.parent as ViewGroup

    /**
     * Reads the local time in the JVM's default zone, so the expected millis, compared with the
     * playback extra, follow that zone.
     */
    private fun millis(t: LocalDateTime) = t.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()

    @Test
    fun j1_rentOverviewListsTodaysRentsAndDownloadsTheDocument() {
        login()
        val page = openScreen(R.id.brinoLinFragment) as BrinoLinFragment
        waitUntil("rents") { "Metro Fresh Foods" in texts(page.requireView()) }
        assertTrue(listOf("Reefer Van", "On rent").all { it in texts(page.requireView()) })
        assertFalse("Skyline Events" in texts(page.requireView()))
        // cell returns the text's parent; one level more reaches the row that holds the download
        // icon.
        val row = cell(page.requireView(), "Reefer Van").parent as ViewGroup
        find(row) { it is ImageView && it.isShown && it.hasOnClickListeners() }!!.performClick()
        // The icon starts a service, not an activity, and its url extra must name this rent's
        // agreement document.
        val download = shadowOf(app).nextStartedService
        assertEquals("https://docs.northstar.example/rent/1001/agreement.pdf", download.getStringExtra("url"))
    }

    /** The drawer's vehicles on rent (2745), once it lists the available vehicles. */
    private fun vorVehicles(): VorVehicleActivity {
        login()
        val main = main()
        // The drawer choice is made by calling onItemClick with an item that has only its screen
        // id set; idle then runs pending main-looper work before the next activity is taken.
        main.onItemClick(DrawerItem().apply { screenId = "2745" }, 0)
        idle()
        return next<VorVehicleActivity>(main).also { vor -> waitUntil("available vehicles") { "Truck 01" in texts(vor) } }
    }

    /** Ticks the rows of [names], and places the order. */
    private fun placeOrder(vor: VorVehicleActivity, vararg names: String) {
        // With no names, nothing is ticked and only the order button is pressed.
        names.forEach {
            (find(cell(vor.window.decorView, it)) { v -> v is CheckBox } as CheckBox).performClick()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)) // a frame: the rows are bound again
        }
        vor.findViewById<View>(R.id.placeOrderButton)!!.performClick()
    }

    @Test
    fun j2_pickAvailableVehiclesAndPlaceARentOrder() {
        val vor = vorVehicles()
        // The rented van is not offered, and the first tab's title carries the count of offered
        // vehicles in brackets.
        assertFalse("Reefer Van" in texts(vor))
        assertEquals(app.getString(R.string.available) + " [4]", vor.binding.tabLayout.getTabAt(0)!!.text)
        placeOrder(vor, "Truck 01", "Sales Car")
        val order = next<PlaceOrderActivity>(vor)
        order.binding.rdEtRentDuration.setValueText("2")
        // 2 hours: (3000 + 1800) a day / 8 × 2, plus 18 %.
        waitUntil("charges") { order.binding.rdTvChargeInclTax.valueText == "1416.0" }
        order.binding.rdEtName.setValueText("Lakeside Caterers")
        order.binding.rdEtEmail.setValueText("orders@lakeside.example")
        order.binding.rdEtMobile.setValueText("9845098450")
        // The save goes through the activity's own menu handling.
        shadowOf(order).clickMenuItem(R.id.menu_save)
        // Truck 01 is driving outside its geofences: the order is confirmed first.
        val confirm = ShadowDialog.getLatestDialog() as AlertDialog
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The form closing with RESULT_OK marks the order as accepted, and the store is read only
        // after that.
        waitUntil("the order") { order.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(order).resultCode)
        // Exactly two rents for vehicles 201 and 202, one per ticked vehicle.
        val rents = store.table("rents").filter { it["vehicleId"].asInt in listOf(201, 202) }
        assertEquals(2, rents.size)
        assertTrue(store.table("customers").any { it["name"].asString == "Lakeside Caterers" })
        assertEquals("Generated invoice number is NS-RENT-0005", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun j2_noSelectionAndAVehicleAlreadyOnRentAreRefused() {
        val vor = vorVehicles()
        // No vehicle is ticked, so the toast asks for one.
        placeOrder(vor)
        assertEquals(app.getString(R.string.please_select_vehicle), ShadowToast.getTextOfLatestToast())
        // The list offers no vehicle on rent: Truck 01 is rented elsewhere after it was listed.
        store.table("rents").add(JsonObject().apply {
            addProperty("id", 1003); addProperty("vehicleId", 201); addProperty("customerId", 902)
            addProperty("scale", "day"); addProperty("duration", 1); addProperty("startDay", 0)
        })
        // Truck 01 can still be ticked here, so the refusal has to come from the order form.
        placeOrder(vor, "Truck 01")
        val order = next<PlaceOrderActivity>(vor)
        order.binding.rdEtRentDuration.setValueText("1")
        waitUntil("the refusal") { ShadowToast.getTextOfLatestToast() == "Truck 01 is already on rent" }
        // A refused vehicle leaves the charge including tax at 0.
        assertEquals("0", order.binding.rdTvChargeInclTax.valueText)
    }

    @Test
    fun j3_rentSummaryOpensTheInvoicesOfTheRent() {
        login()
        val summary = openScreen(R.id.rentSummaryFragment) as RentSummaryFragment
        // tableAdapter is null until the report loads, hence the ?. chain; the data must be
        // exactly one row, the van with one rent.
        waitUntil("today's rent") { summary.tableAdapter?.getAllData()?.map { it.getVehicleName() to it.getCount() } == listOf("Reefer Van" to 1) }
        clickRow(summary.requireView(), "Reefer Van")
        val page = next<RentDetailActivity>(summary.requireActivity())
        waitUntil("the invoice") { "NS-RENT-1001-B" in texts(page) }
        // A month of the van: 25 days at 2200, plus 18 %.
        assertTrue(listOf("Metro Fresh Foods", "64900.0").all { it in texts(page) })
    }

    @Test
    fun j4_rentStatusFilteredOnRentShowsTheVehicleOnTheMap() {
        login()
        val summary = openScreen(R.id.rentStatusFragment) as RentStatusFragment
        fun names() = summary.tableAdapter?.getAllData()?.map { it.getVehicleName() }
        // Unfiltered, the report has one row for each vehicle the store gives user 101.
        waitUntil("every vehicle") { names()?.size == store.vehiclesOf(store.user(101)!!).size }
        summary.onOptionsItemSelected(RoboMenuItem(R.id.menu_filter))
        val filter = summary.rentFilter.window!!.decorView
        filter.findViewById<View>(R.id.rbBranch)!!.performClick()
        waitUntil("the branches") { "South Hub" in texts(filter) }
        filter.findViewById<View>(R.id.rbRentStatus)!!.performClick()
        clickRow(filter, "On Rent")
        // Apply is run through the filter toolbar's menu, not a view click.
        filter.findViewById<Toolbar>(R.id.toolbar)!!.menu.performIdentifierAction(R.id.menu_apply, 0)
        waitUntil("the rented vehicle") { names() == listOf("Reefer Van") }

        clickRow(summary.requireView(), "Reefer Van")
        val page = next<RentStatusDetailMapActivity>(summary.requireActivity())
        // The marker must sit exactly on vehicle 203's latest stored fix: latitude and longitude
        // are compared with ==, so any rounding on the way fails the test.
        val at = store.latest(203)!!
        assertEquals("Reefer Van", page.supportActionBar!!.title)
        waitUntil("the marker") {
            (find(page.window.decorView) { it is MapView } as MapView?)?.overlays.orEmpty().filterIsInstance<Marker>()
                .any { it.position.latitude == at.lat && it.position.longitude == at.lng }
        }
    }

    @Test
    fun j5_utilizationSummaryOpensTheRentedVehiclesTripsThenPlayback() {
        login()
        val summary = openScreen(R.id.vehicleUtilizationFragment) as VehicleUtilizationFragment
        val trips = store.trips(203, store.now.toLocalDate().atStartOfDay(), store.now)
        // Trips counts vehicle 203's trips from midnight to store.now, and the van must be the
        // only row.
        waitUntil("the rented van") { summary.tableAdapter?.getAllData()?.map { it.vehicleName to it.trips } == listOf("Reefer Van" to trips.size) }
        clickRow(summary.requireView(), "Reefer Van")
        val page = next<VehicleUtilizationDetailActivity>(summary.requireActivity())
        // Each trip row shows the renting customer once, so counting that text counts the rows.
        waitUntil("trips") { texts(page).count { it == "Metro Fresh Foods" } == trips.size }
        (cell(page.window.decorView, Store.format(trips[0].from)).parent as View).performClick()
        // The row clicked above is the one whose cell shows the first trip's start as Store.format
        // prints it. Its intent is only recorded, and it carries vehicle 203 and that start in
        // epoch millis.
        val playback = shadowOf(page).nextStartedActivity
        assertEquals(PlaybackActivity::class.java.name, playback.component!!.className)
        assertEquals(203, playback.getIntExtra("vehicleId", 0))
        assertEquals(millis(trips[0].from), playback.getLongExtra("from", 0))
    }
}
