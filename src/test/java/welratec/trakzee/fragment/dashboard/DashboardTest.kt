package welratec.trakzee.fragment.dashboard

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.RadioButton
import android.widget.Spinner
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.welratec.trakzeelocal.R
import dashboard.widget.FleetStatusView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.server.Fail
import testing.AppTest
import welratec.trakzee.extra.TripDataHolder
import welratec.trakzee.main.BottomNavigationActivity
import welratec.trakzee.main.DashboardWidgetEditActivity
import welratec.trakzee.main.SplashScreenActivity
import welratec.trakzee.main.TableFormActivity
import welratec.trakzee.widget.filter.datefilter.ReportDateDialogFilter
import java.time.LocalDate
import java.time.LocalDateTime

class DashboardTest : AppTest() {

    /** The app started with the stored login (the splash saves the user's widget rights), on the dashboard. */
    private fun dashboard(): Fragment {
        // The holder lives outside any activity, so a date choice left by an earlier test in the
        // same run would change which range the widgets ask for.
        TripDataHolder.dashboardDateFilters.clear()
        login()
        val splash = launch<SplashScreenActivity>()
        // The splash starting its next activity marks that it has saved the widget rights, so the
        // dashboard opened afterwards sees them.
        waitUntil("main screen") { shadowOf(splash).nextStartedActivity != null }
        val dashboard = openScreen(R.id.dashboardFragment)
        // Widgets count as loaded once a vehicle row or any distance text appears; the tests then
        // wait for their own figures.
        waitUntil("widgets") { texts(dashboard.requireView()).any { it.startsWith("Truck 01") || it.endsWith(" km") } }
        return dashboard
    }

    /**
     * Sums the store's distance over user 101's vehicles for the range and formats it with one
     * decimal, so 12.34 km and 5.00 km show as "17.3 km", the form the usage widget displays.
     */
    private fun km(from: LocalDateTime, to: LocalDateTime) =
        "%.1f km".format(store.vehiclesOf(store.user(101)!!).sumOf { store.distance(it.id, from, to) })

    /**
     * Unlike `texts`, this keeps hidden views and returns the matching views themselves;
     * RadioButton and CheckBox are TextViews, so labels on those match too.
     */
    private fun views(root: View, text: String): List<TextView> = when (root) {
        is TextView -> if (root.text.toString() == text) listOf(root) else emptyList()
        is ViewGroup -> (0 until root.childCount).flatMap { views(root.getChildAt(it), text) }
        else -> emptyList()
    }

    /** Delivers the result [child] finished with to [parent], as Android does on return. */
    private fun returnResult(parent: Activity, child: Activity) {
        // Only a finishing child has set its result code and data, so this guards against reading
        // a result that was never set.
        assertTrue(child.isFinishing)
        // The child's own intent names the request it answers, so the parent's result callback
        // runs as it would after a real return.
        shadowOf(parent).receiveResult(child.intent, shadowOf(child).resultCode, shadowOf(child).resultIntent)
        idle()
    }

    @Test
    fun d1_dashboardShowsFleetStatusAndUsageOfToday() {
        val dashboard = dashboard()
        val today = LocalDate.now().atStartOfDay()
        waitUntil("status and usage") {
            // All three texts must appear together: the status count, today's distance from
            // midnight up to the store's clock, and the idle widget's header.
            texts(dashboard.requireView()).let { "2 (33.33%)" in it && km(today, store.now) in it && "Fleet Idle" in it }
        }
        // The filter opens on what the dashboard shows: all the user's vehicles, their branches and company.
        dashboard.requireView().findViewById<View>(R.id.filterButton)!!.performClick()
        idle()
        val vehicles = store.vehiclesOf(store.user(101)!!)
        // The dialog's summary lines come from string resources with counts; branches are counted
        // as distinct ids, so vehicles in branches 1, 1 and 2 give a branch count of 2.
        assertTrue(texts(ShadowDialog.getLatestDialog().window!!.decorView).containsAll(listOf(app.getString(R.string.report_filter_company, 1),
            app.getString(R.string.report_filter_branch, vehicles.map { it.branchId }.distinct().size),
            app.getString(R.string.report_filter_object, vehicles.size))))
    }

    @Test
    fun d2_widgetDateRangeIsSavedAndReloadsTheWidget() {
        val dashboard = dashboard()
        val main = dashboard.requireActivity()
        // The container holds the widgets in order; index 1 is the usage widget.
        val usage = dashboard.requireView().findViewById<ViewGroup>(R.id.widgetContainer)!!.getChildAt(1)
        usage.findViewById<View>(R.id.filterButton)!!.performClick()
        val picker = next<ReportDateDialogFilter>(main)
        // `single` also checks that exactly one "Yesterday" option is offered.
        views(picker.window.decorView, "Yesterday").single().let { (it as RadioButton).isChecked = true }
        picker.findViewById<View>(R.id.btnApply)!!.performClick()
        returnResult(main, picker)
        val yesterday = LocalDate.now().minusDays(1).atStartOfDay()
        // Yesterday runs from 00:00 to 23:59:59, one second before midnight, and the widget must
        // show both that distance and the preset's label.
        waitUntil("yesterday's usage") { km(yesterday, yesterday.plusDays(1).minusSeconds(1)) in texts(usage) && "Yesterday" in texts(usage) }
        // The app stores the chosen preset on the server, in one row per user.
        val saved = store.table("widget_date_filters").single { it["user_id"]?.asInt == 101 }
        assertEquals(2, saved["widget_id"].asInt)
        assertEquals(2, saved["default_date_filter"].asInt)
    }

    @Test
    fun d3_fleetStatusRunningOpensTheObjectListOfRunningVehicles() {
        val dashboard = dashboard()
        // Index 0 is the fleet status widget; its data must arrive before the indicator can
        // navigate.
        val status = dashboard.requireView().findViewById<ViewGroup>(R.id.widgetContainer)!!.getChildAt(0) as FleetStatusView
        waitUntil("status") { status.widgetData != null }
        status.binding.runningIndicator.performClick()
        idle()
        val nav = dashboard.findNavController()
        assertEquals(R.id.objectStatus, nav.currentDestination?.id)
        // The object list receives the status to filter by as a navigation argument.
        assertEquals(1, nav.currentBackStackEntry!!.arguments!!.getInt("vehicleStatus"))
    }

    @Test
    fun d4_chosenWidgetsAreSavedAndShownOnTheDashboard() {
        val dashboard = dashboard()
        val main = dashboard.requireActivity()
        dashboard.requireView().findViewById<View>(R.id.openWidgetEditorButton)!!.performClick()
        val editor = next<DashboardWidgetEditActivity>(main)
        (views(editor.window.decorView, "Fleet Idle").single() as CheckBox).performClick()
        shadowOf(editor).clickMenuItem(R.id.menu_save)
        waitUntil("saved") { editor.isFinishing }
        // The whole arrangement is saved as one JSON array in a single row.
        val saved = store.table("dashboard_configs").single()["config"].asJsonArray.map { it.asJsonObject }
        assertTrue(!saved.single { it["widget_id"].asInt == 3 }["is_check"].asBoolean)
        returnResult(main, editor)
        // "Fleet Usage" must still be shown, so the dashboard reloaded its widgets rather than
        // showing none.
        waitUntil("dashboard without idle") { texts(dashboard.requireView()).let { "Fleet Usage" in it && "Fleet Idle" !in it } }
    }

    /** Opens the job widget's table and the update form of the Staff Bus job (604). */
    private fun jobForm(): TableFormActivity {
        val dashboard = dashboard()
        val main = dashboard.requireActivity()
        waitUntil("jobs") { "Total Jobs" in texts(dashboard.requireView()) }
        // Other views can also read "5", so the match is narrowed to the job widget's total.
        views(dashboard.requireView(), "5").first { it.id == R.id.totalValue }.performClick()
        val table = next<DashboardTableActivity>(main)
        assertTrue("Evening staff pickup" in texts(table))
        // `views` walks the window in layout order, so index 3 is the fourth row's Update button.
        views(table.window.decorView, "Update")[3].performClick()
        // The table starts the form activity, which is built from that intent.
        return next(table)
    }

    @Test
    fun d5_jobTableFormSavesTheNewStatus() {
        val form = jobForm()
        val fields = form.findViewById<ViewGroup>(R.id.formContainer)!!
        assertTrue("Evening staff pickup" in texts(fields))
        ((fields.getChildAt(1) as ViewGroup).getChildAt(1) as Spinner).setSelection(0)
        ((fields.getChildAt(2) as ViewGroup).getChildAt(1) as EditText).setText("Picked up on time")
        shadowOf(form).clickMenuItem(R.id.menu_save)
        waitUntil("saved") { form.isFinishing }
        val job = store.table("jobs").single { it["id"].asInt == 604 }
        // Option 0 of the status spinner is saved as "completed".
        assertEquals("completed", job["status"].asString)
        assertEquals("Picked up on time", job["remark"].asString)
        // After saving, the form reopens the main screen with a flag marking where it came from.
        val home = shadowOf(form).nextStartedActivity
        assertEquals(BottomNavigationActivity::class.java.name, home.component!!.className)
        assertTrue(home.getBooleanExtra("isFromDashboardTableForm", false))
    }

    @Test
    fun tableFormSaveRefusedShowsTheServerMessage() {
        val form = jobForm()
        store.table("jobs").removeIf { it["id"].asInt == 604 }
        shadowOf(form).clickMenuItem(R.id.menu_save)
        waitUntil("refusal") { ShadowToast.getTextOfLatestToast() == "Unknown job 604" }
        assertTrue(!form.isFinishing)
    }

    @Test
    fun widgetRequestFailureShowsTheServerError() {
        // The handler replaces the usage widget's answer with a failure, which the app turns into
        // its generic server-error toast.
        server.on("getFleetUsagesWidgetData") { throw Fail("Database offline") }
        dashboard()
        waitUntil("toast") { ShadowToast.getTextOfLatestToast() == app.getString(R.string.oops_something_wrong_server) }
    }
}
