package reminderstatus

import android.widget.TextView
import app.expense.choose
import app.expense.views
import com.google.gson.Gson
import com.welratec.report.detail.componentes.ReportDetailEditText
import com.welratec.report.detail.componentes.ReportDetailTextView
import com.welratec.trakzeelocal.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowToast
import testing.AppTest
import welratec.trakzee.extra.VTSApplication
import welratec.trakzee.models.FilterItems
import welratec.trakzee.models.ReminderOverviewItem
import welratec.trakzee.models.VehicleData
import welratec.trakzee.reports.reminder.ReminderActivity
import welratec.trakzee.reports.reminder.ReminderStatusAcknowledgeActivity

class ReminderTest : AppTest() {

    private fun statusRows(): ReminderStatusFragment {
        val screen = openScreen(R.id.reminderStatusFragment) as ReminderStatusFragment
        waitUntil("table built") { screen.getString(R.string.reminder_type) in texts(screen.requireView()) }
        screen.onFilterApplied("0", "0", "0", "0", "All")
        waitUntil("reminder rows") { "Engine oil change" in texts(screen.requireView()) }
        return screen
    }

    @Test
    fun g1_reminderStatusShowsEachVehiclesStateAndAcknowledgesOne() {
        login()
        val screen = statusRows()
        val shown = texts(screen.requireView())
        assertTrue("Staff Bus" in shown && "Overdue" in shown && "Due" in shown && "Upcoming" in shown)
        views(screen.requireView()).filterIsInstance<TextView>().first { it.text == "Acknowledge" }.performClick()
        val ack = next<ReminderStatusAcknowledgeActivity>(main())
        waitUntil("today's readings") { !ack.findViewById<ReportDetailTextView>(R.id.tvAcknowledgeDate)!!.valueText.isNullOrEmpty() }
        ack.onOptionsItemSelected(RoboMenuItem(R.id.menu_save))
        waitUntil("acknowledged") { ack.isFinishing }
        assertTrue(store.table("reminders").flatMap { it["allocated_vehicles"].asJsonArray }.any { it.asJsonObject.has("last_reminder_date") })
    }

    @Test
    fun g2_miniReminderIsAddedShownInTheStatusAndDeleted() {
        login()
        // The user's allocated vehicles, which a screen missing from the sources caches for the app.
        VTSApplication.instance.filterItems = arrayListOf(FilterItems("Northstar Logistics", 1, true,
            store.vehiclesOf(store.user(101)!!).mapTo(ArrayList()) { VehicleData(true, it.id, it.name, "") }))
        val screen = statusRows()
        val form = launch<ReminderActivity> { putExtra("reminderData", ReminderOverviewItem()) }
        val field = { id: Int -> form.findViewById<ReportDetailTextView>(id)!! }
        choose(field(R.id.tvAdmin), "Northstar Telematics")
        choose(field(R.id.tvReseller), "Bengaluru Fleet Partners")
        choose(field(R.id.tvCompany), "Northstar Logistics")
        choose(field(R.id.tvReminderType), "Tyre rotation")
        choose(field(R.id.tvBasedOn), "Distance")
        form.findViewById<ReportDetailEditText>(R.id.etRepeatEveryDistance)!!.setValueText("10000")
        choose(field(R.id.tvVehicles), "Reefer Van")
        form.supportFragmentManager.fragments.last().onOptionsItemSelected(RoboMenuItem(R.id.menu_save))
        waitUntil("saved") { form.isFinishing }

        screen.onFilterApplied("0", "0", "0", "0", "All")
        waitUntil("the new reminder's row") { "Tyre rotation" in texts(screen.requireView()) }
        val saved = Gson().fromJson(store.table("reminders").last(), ReminderOverviewItem::class.java)
        val edit = launch<ReminderActivity> { putExtra("reminderData", saved); putExtra("isEditMode", true) }
        edit.supportFragmentManager.fragments.last().onOptionsItemSelected(RoboMenuItem(R.id.menu_delete))
        waitUntil("deleted") { edit.isFinishing }
        assertEquals(2, store.table("reminders").size)
    }

    @Test
    fun g2_reminderFormRequiresACompany() {
        login()
        val form = launch<ReminderActivity> { putExtra("reminderData", ReminderOverviewItem()) }
        form.supportFragmentManager.fragments.last().onOptionsItemSelected(RoboMenuItem(R.id.menu_save))
        assertEquals(form.getString(R.string.please_select_company), ShadowToast.getTextOfLatestToast())
        assertFalse(form.isFinishing)
    }
}
