package welratec.trakzee.reports.schedulecommand

import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import app.expense.choose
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

    private fun ScheduleCommandDetailActivity.field(id: Int) = findViewById<ReportDetailTextView>(id)

    @Test
    fun h1_scheduledCommandWithAConditionIsCreatedThenDeleted() {
        login()
        val form = launch<ScheduleCommandDetailActivity>()
        waitUntil("commands loaded") { form.field(R.id.rdTvCommand).valueText == "Custom" && form.field(R.id.rdTvObject).valueText == "All" }
        form.findViewById<ReportDetailEditText>(R.id.rdTvMessage).setValueText("WHERE#")
        form.findViewById<android.view.View>(R.id.btnAddCondition).performClick()
        val condition = form.supportFragmentManager.fragments.filterIsInstance<ConditionFragment>().single()
        waitUntil("geofences loaded") { "All" in texts(condition.requireView()) }
        condition.onOptionsItemSelected(RoboMenuItem(R.id.menu_save))
        waitUntil("condition listed") { "Inside geofence" in texts(form) }
        form.onOptionsItemSelected(RoboMenuItem(R.id.menu_save))
        waitUntil("saved") { form.isFinishing }
        val saved = store.table("schedule_commands").last()
        assertEquals("WHERE#", saved["message"].asString)
        assertEquals("4167", saved["condition_info"].asJsonArray[0].asJsonObject["condition_for"].asString)

        val edit = launch<ScheduleCommandDetailActivity> { putExtra("isEditMode", true); putExtra("scheduleCommandId", saved["id"].asInt) }
        waitUntil("saved command shown") { "WHERE#" in texts(edit) && "Inside geofence" in texts(edit) }
        edit.onOptionsItemSelected(RoboMenuItem(R.id.menu_delete))
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil("deleted") { edit.isFinishing }
        assertTrue(store.table("schedule_commands").none { it["id"] == saved["id"] })
    }

    @Test
    fun h1_weeklyScheduleRequiresItsWeekDays() {
        login()
        val form = launch<ScheduleCommandDetailActivity>()
        choose(form.field(R.id.rdTvScheduleFor), "Weekly")
        form.onOptionsItemSelected(RoboMenuItem(R.id.menu_save))
        assertEquals(form.getString(R.string.please_select_weekdays), ShadowToast.getTextOfLatestToast())
        assertFalse(form.isFinishing)
    }

    @Test
    fun h2_historyShowsEachExecutionAndWhyItWasNotSent() {
        login()
        val history = launch<ScheduleCommandHistoryActivity> { putExtra("scheduleCommandId", 2) }
        waitUntil("executions") { "Reefer Van" in texts(history) }
        assertTrue("Sent" in texts(history))
        assertTrue("Not sent: not inside North Depot Yard" in texts(history))
    }
}
