/*
 * Covers two reminder flows: the status list with its filter and acknowledge form, and the
 * reminder list whose add form is filled through pick lists, saved, listed, reopened and deleted.
 * Forms started from the list report back through returnResult, which waits for the form to finish
 * and hands its result to the list's activity. Assertions read both the shown texts and the
 * store's reminders table.
 */
package reminderstatus

import android.widget.TextView
import androidx.fragment.app.Fragment
import app.expense.choose
import app.expense.returnResult
import app.expense.tapRow
import app.expense.views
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
import welratec.trakzee.reports.reminder.ReminderActivity
import welratec.trakzee.reports.reminder.ReminderStatusAcknowledgeActivity

class ReminderTest : AppTest() {

    /**
     * Opens the reminder status screen and returns it only after a known reminder row is shown.
     */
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
        // Waiting for Truck 01 to disappear proves the filter has applied before the kept vehicles
        // are checked.
        waitUntil("the chosen vehicles' rows") { "Truck 01" !in texts(screen.requireView()) }
        assertTrue("Staff Bus" in texts(screen.requireView()) && "Courier Bike" in texts(screen.requireView()))
        // Clicks the first text view reading Acknowledge found depth first, whether shown or not.
        // The acknowledge form is then expected to start from the main activity.
        views(screen.requireView()).filterIsInstance<TextView>().first { it.text == "Acknowledge" }.performClick()
        val ack = next<ReminderStatusAcknowledgeActivity>(main())
        // Saving waits until the acknowledge date field has a value, which is the sign that the
        // form has loaded.
        waitUntil("today's readings") { !ack.findViewById<ReportDetailTextView>(R.id.tvAcknowledgeDate)!!.valueText.isNullOrEmpty() }
        ack.onOptionsItemSelected(RoboMenuItem(R.id.menu_save))
        waitUntil("acknowledged") { ack.isFinishing }
        // Success means at least one allocated vehicle of any reminder now carries
        // last_reminder_date.
        assertTrue(store.table("reminders").flatMap { it["allocated_vehicles"].asJsonArray }.any { it.asJsonObject.has("last_reminder_date") })
    }

    /** The mini reminders' list from the drawer, once it shows the stand-in's reminders; its add action's form. */
    private fun addFromList(): Pair<Fragment, ReminderActivity> {
        val screen = openScreen(R.id.reminderOverviewFragment)
        waitUntil("reminders") { "Truck 01, Courier Bike" in texts(screen.requireView()) }
        screen.onOptionsItemSelected(RoboMenuItem(R.id.menu_add))
        return screen to next(screen.requireActivity())
    }

    @Test
    fun g2_miniReminderIsAddedToTheListThenDeleted() {
        login()
        val (screen, form) = addFromList()
        assertTrue("Insurance renewal" in texts(screen.requireView()))
        // Looks up a pick-list field by id, and !! fails at once if the form lacks that field.
        val field = { id: Int -> form.findViewById<ReportDetailTextView>(id)!! }
        choose(field(R.id.tvAdmin), "Northstar Telematics")
        choose(field(R.id.tvReseller), "Bengaluru Fleet Partners")
        choose(field(R.id.tvCompany), "Northstar Logistics")
        choose(field(R.id.tvReminderType), "Tyre rotation")
        choose(field(R.id.tvBasedOn), "Distance")
        // The repeat distance is typed straight into its edit text rather than picked from a list.
        form.findViewById<ReportDetailEditText>(R.id.etRepeatEveryDistance)!!.setValueText("10000")
        choose(field(R.id.tvVehicles), "Reefer Van")
        // Save is sent to the form's last fragment, whose menu handles it.
        form.supportFragmentManager.fragments.last().onOptionsItemSelected(RoboMenuItem(R.id.menu_save))
        returnResult(form, screen.requireActivity())
        waitUntil("the new reminder listed") { "Tyre rotation" in texts(screen.requireView()) && "Reefer Van" in texts(screen.requireView()) }

        tapRow(screen.requireView(), "Tyre rotation")
        val edit = next<ReminderActivity>(screen.requireActivity())
        edit.supportFragmentManager.fragments.last().onOptionsItemSelected(RoboMenuItem(R.id.menu_delete))
        returnResult(edit, screen.requireActivity())
        waitUntil("the list without it") { "Tyre rotation" !in texts(screen.requireView()) && "Insurance renewal" in texts(screen.requireView()) }
        // After the delete, two reminders remain in the store table.
        assertEquals(2, store.table("reminders").size)
    }

    @Test
    fun g2_reminderFormRequiresACompany() {
        login()
        val form = addFromList().second
        // Saving with nothing chosen must show the company prompt and leave the form open.
        form.supportFragmentManager.fragments.last().onOptionsItemSelected(RoboMenuItem(R.id.menu_save))
        assertEquals(form.getString(R.string.please_select_company), ShadowToast.getTextOfLatestToast())
        assertFalse(form.isFinishing)
    }
}
