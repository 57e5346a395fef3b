/*
 * Drives the scheduled-command screens through Robolectric: the list fragment opened from the
 * drawer, the detail activity for a new or saved schedule, its condition fragment, and one
 * schedule's history activity. Each test logs in first. After every action that loads or saves
 * asynchronously, it waits on visible texts, adapter items or the back stack before going on. The
 * first test checks the stored schedule_commands row as well as the screens, so its steps must
 * keep their order: fill the form, add and save a condition, save, hand the result back, then
 * reopen the new row and delete it.
 */
package welratec.trakzee.reports.schedulecommand

import android.content.DialogInterface
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.expense.choose
import app.expense.returnResult
import app.expense.tapRow
import app.expense.views
import app.schedulecommand.ConditionFragment
import com.welratec.report.detail.componentes.ReportDetailEditText
import com.welratec.report.detail.componentes.ReportDetailTextView
import com.welratec.trakzeelocal.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import testing.AppTest

class ScheduleCommandTest : AppTest() {

    /**
     * Any field id missing from the layout fails at once with a NullPointerException from !!.
     */
    private fun ScheduleCommandDetailActivity.field(id: Int) = findViewById<ReportDetailTextView>(id)!!

    /** The scheduled commands' list, opened from the drawer, once it shows the stand-in's schedules. */
    private fun list(): Fragment = openScreen(R.id.scheduleCommandOverviewFragment).also { screen ->
        waitUntil("scheduled commands") { "Immobilize" in texts(screen.requireView()) }
    }

    /** The detail screen of a new schedule, from the list's add action. */
    private fun add(screen: Fragment): ScheduleCommandDetailActivity {
        // The add action goes straight to the fragment's menu handler through a RoboMenuItem, so
        // no toolbar menu has to be inflated.
        screen.onOptionsItemSelected(RoboMenuItem(R.id.menu_add))
        return next(screen.requireActivity())
    }

    @Test
    fun h1_scheduledCommandWithAConditionIsCreatedThenDeletedFromTheList() {
        login()
        val screen = list()
        assertTrue(texts(screen.requireView()).containsAll(listOf("Truck 01, Sales Car", "Daily", "22:00", "00:15", "All", "Locate")))
        val form = add(screen)
        waitUntil("commands loaded") { form.field(R.id.rdTvCommand).valueText == "Custom" && form.field(R.id.rdTvObject).valueText == "All" }
        form.findViewById<ReportDetailEditText>(R.id.rdTvMessage)!!.setValueText("WHERE#")
        choose(form.field(R.id.rdTvScheduleFor), "Now")
        form.findViewById<View>(R.id.btnAddCondition)!!.performClick()
        waitUntil("condition form") { form.supportFragmentManager.fragments.any { it is ConditionFragment && "All" in texts(it.requireView()) } }
        // single() also fails if more than one condition fragment was added.
        val condition = form.supportFragmentManager.fragments.filterIsInstance<ConditionFragment>().single()
        condition.onOptionsItemSelected(RoboMenuItem(R.id.menu_save))
        // A condition counts as saved once the adapter holds it and its fragment has been popped,
        // leaving the back stack empty.
        waitUntil("condition listed") { form.conditionAdapter!!.getItems().isNotEmpty() && form.supportFragmentManager.backStackEntryCount == 0 }
        form.onOptionsItemSelected(RoboMenuItem(R.id.menu_save))
        returnResult(form, screen.requireActivity())
        waitUntil("the new schedule listed") { "WHERE#" in texts(screen.requireView()) }
        // The row saved last is the new schedule; only the condition_for of its first condition is
        // compared, as a string.
        assertEquals("4167", store.table("schedule_commands").last()["condition_info"].asJsonArray[0].asJsonObject["condition_for"].asString)

        tapRow(screen.requireView(), "WHERE#")
        val edit = next<ScheduleCommandDetailActivity>(screen.requireActivity())
        waitUntil("saved command shown") { "WHERE#" in texts(edit) && "Inside geofence" in texts(edit) }
        // Deleting asks for confirmation, so the latest dialog's positive button is pressed before
        // the result is returned to the list.
        edit.onOptionsItemSelected(RoboMenuItem(R.id.menu_delete))
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        returnResult(edit, screen.requireActivity())
        // Locate must still be listed, which shows that only the new schedule was removed.
        waitUntil("the list without it") { "WHERE#" !in texts(screen.requireView()) && "Locate" in texts(screen.requireView()) }
    }

    @Test
    fun h1_weeklyScheduleRequiresItsWeekDays() {
        login()
        val form = add(list())
        choose(form.field(R.id.rdTvScheduleFor), "Weekly")
        form.onOptionsItemSelected(RoboMenuItem(R.id.menu_save))
        assertEquals(form.getString(R.string.please_select_weekdays), ShadowToast.getTextOfLatestToast())
        // The toast alone is not enough: the form must also stay open.
        assertFalse(form.isFinishing)
    }

    @Test
    fun h2_historyShowsEachExecutionAndWhyItWasNotSent() {
        login()
        val screen = list()
        var row: View = views(screen.requireView()).first { it is android.widget.TextView && it.isShown && it.text == "Locate" }
        // Climbs from the Locate text until the parent is the RecyclerView, so row ends as the
        // list item itself; that item has exactly one visible ImageView, and clicking it opens the
        // history.
        while (row.parent !is RecyclerView) row = row.parent as View
        views(row).filterIsInstance<ImageView>().single { it.isShown }.performClick()
        val history = next<ScheduleCommandHistoryActivity>(screen.requireActivity())
        waitUntil("executions") { "Reefer Van" in texts(history) }
        assertTrue("Sent" in texts(history))
        assertTrue("Not sent: not inside North Depot Yard" in texts(history))
    }
}
