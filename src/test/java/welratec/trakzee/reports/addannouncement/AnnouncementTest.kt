/*
 * Exercises announcements: sending one to a driver, editing the end date of the seeded one,
 * switching the recipient to a company after a driver was picked, and refusing an empty message.
 * list opens the overview and waits for the seeded announcement, add opens the form through the
 * add item, and toDriver fills the message, walks the recipient pickers and returns a lookup for
 * the form's fields. Results go back to the list through returnResult, and assertions read both
 * screen texts and the store's announcements table.
 */
package welratec.trakzee.reports.addannouncement

import android.app.DatePickerDialog
import android.content.DialogInterface
import android.os.Looper
import android.widget.CheckBox
import androidx.fragment.app.Fragment
import app.expense.choose
import app.expense.pick
import app.expense.returnResult
import app.expense.tap
import app.expense.tapRow
import app.expense.views
import com.welratec.report.detail.componentes.ReportDetailEditText
import com.welratec.report.detail.componentes.ReportDetailTextView
import com.welratec.trakzeelocal.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import testing.AppTest
import java.time.Duration
import java.time.LocalDate
import java.time.format.DateTimeFormatter

class AnnouncementTest : AppTest() {

    /** The announcements' list, opened from the drawer, once it shows the stand-in's announcement. */
    private fun list(): Fragment = openScreen(R.id.announcementOverviewFragment).also { screen ->
        waitUntil("sent announcements") { "Daily vehicle documents check" in texts(screen.requireView()) }
    }

    /** The form of a new announcement, from the list's add action. */
    private fun add(screen: Fragment): AddAnnouncementActivity {
        // The add item goes straight to the fragment, which starts the form; next picks that
        // activity up from the hosting activity.
        screen.onOptionsItemSelected(RoboMenuItem(R.id.menu_add))
        return next(screen.requireActivity())
    }

    /** Fills [form] with [message] for the stand-in's driver Ravi Kumar, through his admin, reseller and company. */
    private fun toDriver(form: AddAnnouncementActivity, message: String): (Int) -> ReportDetailTextView {
        // Looks up a field by id and fails at once if the form lacks it.
        val field = { id: Int -> form.findViewById<ReportDetailTextView>(id)!! }
        form.findViewById<ReportDetailEditText>(R.id.rdEtMessage)!!.setValueText(message)
        // The pickers are chosen in this order, from the recipient type down through admin,
        // reseller and company, with the driver picked last.
        choose(field(R.id.rdTvAnnouncementFor), "Driver")
        choose(field(R.id.rdTvAdmin), "Northstar Telematics")
        choose(field(R.id.rdTvReseller), "Bengaluru Fleet Partners")
        choose(field(R.id.rdTvCompany), "Northstar Logistics")
        choose(field(R.id.rdTvDriverNew), "Ravi Kumar")
        return field
    }

    @Test
    fun h3_announcementToADriverIsAddedToTheListAndAScheduleEdited() {
        login()
        val screen = list()
        val form = add(screen)
        toDriver(form, "Depot closed on Sunday")
        // Ticks the first channel checkbox in the via group before saving.
        views(form.findViewById<android.view.View>(R.id.rdChkVia)!!).filterIsInstance<CheckBox>().first().isChecked = true
        form.onOptionsItemSelected(RoboMenuItem(R.id.menu_save))
        // Passes the form's result back to the list's activity, after which the list must show the
        // new message.
        returnResult(form, screen.requireActivity())
        waitUntil("the new announcement listed") { "Depot closed on Sunday" in texts(screen.requireView()) }
        assertTrue(store.table("announcements").last()["receiver_data"].asJsonArray.size() > 0)

        // Keeps the first announcement's message, channels and receivers so the test can check
        // that changing only its end date leaves them as they were.
        val kept = listOf("message", "announcement_via", "receiver_data").map { store.table("announcements").first()[it] }
        tapRow(screen.requireView(), "Daily vehicle documents check")
        val edit = next<AddAnnouncementActivity>(screen.requireActivity())
        tap(edit.findViewById(R.id.rdTvEndDate)!!)
        // The new end date is four days after the device's date, not the store's clock, and the
        // list must show it in dd-MM-yyyy form.
        val end = LocalDate.now().plusDays(4)
        (ShadowDialog.getLatestDialog() as DatePickerDialog).apply { updateDate(end.year, end.monthValue - 1, end.dayOfMonth) }
            .getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Runs pending main-looper work so the picked date reaches the form before it is saved.
        idle()
        edit.onOptionsItemSelected(RoboMenuItem(R.id.menu_save))
        returnResult(edit, screen.requireActivity())
        waitUntil("the new end date listed") { end.format(DateTimeFormatter.ofPattern("dd-MM-yyyy")) in texts(screen.requireView()) }
        assertEquals(kept, listOf("message", "announcement_via", "receiver_data").map { store.table("announcements").first()[it] })
    }

    @Test
    fun h3_announcementForACompanyLeavesOutTheDriverPickedBefore() {
        login()
        val form = add(list())
        val field = toDriver(form, "Yard inspection at noon")
        // Reopens the recipient picker after the driver was chosen and switches it to Company.
        tap(field(R.id.rdTvAnnouncementFor))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)) // a frame lays the reopened list out
        pick("Company")
        views(form.findViewById<android.view.View>(R.id.rdChkVia)!!).filterIsInstance<CheckBox>().first().isChecked = true
        form.onOptionsItemSelected(RoboMenuItem(R.id.menu_save))
        waitUntil("the announcement saved") { store.table("announcements").last()["message"].asString == "Yard inspection at noon" }
        val receivers = store.table("announcements").last()["receiver_data"].asJsonArray.map { it.asJsonObject["receiver"].asString }
        // The saved receivers must include Company and no Driver entry, so the driver picked
        // earlier is dropped; the receiver list is the failure message.
        assertTrue(receivers.toString(), "Company" in receivers && "Driver" !in receivers)
    }

    @Test
    fun h3_announcementRequiresAMessage() {
        login()
        val form = add(list())
        // Saving with no message must show the toast and leave the form open.
        form.onOptionsItemSelected(RoboMenuItem(R.id.menu_save))
        assertTrue(ShadowToast.showedToast(form.getString(R.string.please_enter_valid_message)))
        assertFalse(form.isFinishing)
    }
}
