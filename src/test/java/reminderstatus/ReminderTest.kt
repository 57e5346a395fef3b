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
import welratec.trakzee.models.ReminderOverviewItem
import welratec.trakzee.reports.reminder.ReminderActivity
import welratec.trakzee.reports.reminder.ReminderStatusAcknowledgeActivity

class ReminderTest : AppTest() {

    private fun statusRows(): ReminderStatusFragment {
        val screen = openScreen(R.id.reminderStatusFragment) as ReminderStatusFragment
        waitUntil("reminder rows") { "Engine oil change" in texts(screen.requireView()) }
        return screen
    }

    @Test
    fun g1_reminderStatusShowsEachVehiclesStateAndAcknowledgesOne() {
        login()
        val screen = statusRows()
        val shown = texts(screen.requireView())
        assertTrue("Truck 01" in shown && "Overdue" in shown && "Due" in shown && "Upcoming" in shown)
        screen.onOptionsItemSelected(RoboMenuItem(R.id.menu_filter))
        applyFilter(R.id.rbVehicle, "Staff Bus", "Courier Bike")
        waitUntil("the chosen vehicles' rows") { "Truck 01" !in texts(screen.requireView()) }
        assertTrue("Staff Bus" in texts(screen.requireView()) && "Courier Bike" in texts(screen.requireView()))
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

        screen.onOptionsItemSelected(RoboMenuItem(R.id.menu_filter))
        applyFilter(R.id.rbVehicle)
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
