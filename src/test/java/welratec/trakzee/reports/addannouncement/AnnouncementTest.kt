package welratec.trakzee.reports.addannouncement

import android.app.DatePickerDialog
import android.content.DialogInterface
import android.widget.CheckBox
import app.expense.choose
import app.expense.tap
import app.expense.views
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
import welratec.trakzee.models.AnnouncementOverViewItem
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId

class AnnouncementTest : AppTest() {

    @Test
    fun h3_announcementToADriverIsSavedAndItsScheduleEdited() {
        login()
        val form = launch<AddAnnouncementActivity>()
        val field = { id: Int -> form.findViewById<ReportDetailTextView>(id)!! }
        form.findViewById<ReportDetailEditText>(R.id.rdEtMessage)!!.setValueText("Depot closed on Sunday")
        choose(field(R.id.rdTvAnnouncementFor), "Driver")
        choose(field(R.id.rdTvAdmin), "Northstar Telematics")
        choose(field(R.id.rdTvReseller), "Bengaluru Fleet Partners")
        choose(field(R.id.rdTvCompany), "Northstar Logistics")
        choose(field(R.id.rdTvDriverNew), "Ravi Kumar")
        views(form.findViewById<android.view.View>(R.id.rdChkVia)!!).filterIsInstance<CheckBox>().first().isChecked = true
        form.onOptionsItemSelected(RoboMenuItem(R.id.menu_save))
        waitUntil("saved") { form.isFinishing }
        val saved = store.table("announcements").single()
        assertEquals("Depot closed on Sunday", saved["message"].asString)
        assertTrue(saved["receiver_data"].asJsonArray.size() > 0)
        val kept = listOf("message", "announcement_via", "receiver_data").map { saved[it] }

        val tomorrow = LocalDate.now().plusDays(1).atTime(9, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()
        val edit = launch<AddAnnouncementActivity> {
            putExtra("isEditMode", true)
            putExtra("announcementData", AnnouncementOverViewItem().apply {
                announcementId = saved["id"].asInt; scheduleType = 2; startDate = tomorrow; endDate = tomorrow })
        }
        tap(edit.findViewById(R.id.rdTvEndDate)!!)
        val end = LocalDate.now().plusDays(4)
        (ShadowDialog.getLatestDialog() as DatePickerDialog).apply { updateDate(end.year, end.monthValue - 1, end.dayOfMonth) }
            .getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        edit.onOptionsItemSelected(RoboMenuItem(R.id.menu_save))
        waitUntil("edited") { edit.isFinishing }
        val edited = store.table("announcements").single()
        assertEquals(end, Instant.ofEpochMilli(edited["end_date"].asLong).atZone(ZoneId.systemDefault()).toLocalDate())
        assertEquals(kept, listOf("message", "announcement_via", "receiver_data").map { edited[it] })
    }

    @Test
    fun h3_announcementRequiresAMessage() {
        login()
        val form = launch<AddAnnouncementActivity>()
        form.onOptionsItemSelected(RoboMenuItem(R.id.menu_save))
        assertTrue(ShadowToast.showedToast(form.getString(R.string.please_enter_valid_message)))
        assertFalse(form.isFinishing)
    }
}
