package welratec.trakzee.reports.addannouncement

import android.widget.CheckBox
import app.expense.choose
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

class AnnouncementTest : AppTest() {

    @Test
    fun h3_announcementToADriverIsSaved() {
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
