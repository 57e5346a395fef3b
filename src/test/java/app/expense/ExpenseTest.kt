/*
 * Robolectric scenario tests of the expense screens, driven through AppTest helpers. Each test
 * logs in, opens a screen by its navigation id, waits for text to appear, and taps rows or menu
 * items. It then checks what is shown or what the store's expenses table holds.
 */
package app.expense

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
import welratec.trakzee.main.expense.ExpenseDetailActivity
import welratec.trakzee.reports.expense.ExpenseDetailSummaryActivity
import welratec.trakzee.reports.expense.ExpenseWiseDetail
import welratec.trakzee.reports.subtype.CategoryWiseExpenseDetailActivity

class ExpenseTest : AppTest() {

    /**
     * Waits until "Airport toll" appears, so callers get a list that has finished loading.
     */
    private fun overview() = openScreen(R.id.expenseOverviewFragment).also { screen ->
        waitUntil("today's expenses") { "Airport toll" in texts(screen.requireView()) }
    }

    @Test
    fun f1_expenseOverviewListsTodaysExpenses() {
        login()
        val shown = texts(overview().requireView())
        assertTrue("Front tyre replaced" in shown)
        assertTrue("Truck 01" in shown)
        // Checks that some stored expenses are left out, not just that rows exist.
        assertFalse("Diesel at Hebbal" in shown)
    }

    @Test
    fun f2_expenseIsAddedEditedAndDeleted() {
        login()
        val screen = overview()
        screen.onOptionsItemSelected(RoboMenuItem(R.id.menu_add))
        val form = next<ExpenseDetailActivity>(screen.requireActivity())
        // Makes sure the form's vehicle is "Courier Bike" before values are typed, which the
        // vehicle_id 205 check below depends on.
        waitUntil("first vehicle chosen") { form.findViewById<ReportDetailTextView>(R.id.rdTvObject)!!.valueText == "Courier Bike" }
        form.findViewById<ReportDetailEditText>(R.id.rdEtAmount)!!.setValueText("1850")
        form.findViewById<ReportDetailEditText>(R.id.rdEtFilledLiter)!!.setValueText("20")
        form.onOptionsItemSelected(RoboMenuItem(R.id.menu_save))
        waitUntil("saved") { form.isFinishing }
        val added = store.table("expenses").last()
        // Checks the new row's vehicle, type and amount. 205 and 4472 are the ids the form chose,
        // and the typed "1850" is stored as 1850.0.
        assertEquals(listOf(205, 4472, 1850.0), listOf(added["vehicle_id"].asInt, added["type_id"].asInt, added["amount"].asDouble))

        val list = overview().requireView()
        // The overview is reopened to see the new expense, shown as "1850.0".
        assertTrue("Courier Bike" in texts(list) && "1850.0" in texts(list))
        tapRow(list, "Front tyre replaced")
        val edit = next<ExpenseDetailActivity>(screen.requireActivity())
        edit.findViewById<ReportDetailEditText>(R.id.rdEtAmount)!!.setValueText("7200")
        edit.onOptionsItemSelected(RoboMenuItem(R.id.menu_save))
        waitUntil("updated") { edit.isFinishing }
        // Row 3 is the expense opened from "Front tyre replaced".
        val edited = store.table("expenses").first { it["id"].asInt == 3 }
        assertEquals(listOf(7200.0, 1), listOf(edited["amount"].asDouble, edited["sub_type_id"].asInt)) // its sub type kept

        tapRow(overview().requireView(), "Airport toll")
        val delete = next<ExpenseDetailActivity>(screen.requireActivity())
        delete.onOptionsItemSelected(RoboMenuItem(R.id.menu_delete))
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil("deleted") { delete.isFinishing }
        // Row 2 is the "Airport toll" expense opened above.
        assertTrue(store.table("expenses").none { it["id"].asInt == 2 })
    }

    @Test
    fun f2_expenseFormRequiresAnAmount() {
        login()
        val screen = overview()
        screen.onOptionsItemSelected(RoboMenuItem(R.id.menu_add))
        val form = next<ExpenseDetailActivity>(screen.requireActivity())
        waitUntil("vehicles loaded") { form.findViewById<ReportDetailTextView>(R.id.rdTvObject)!!.valueText == "Courier Bike" }
        form.onOptionsItemSelected(RoboMenuItem(R.id.menu_save))
        // An empty amount is rejected with a toast, and the form stays open.
        assertEquals(form.getString(R.string.please_enter_valid_amt), ShadowToast.getTextOfLatestToast())
        assertFalse(form.isFinishing)
    }

    @Test
    fun f3_expenseSummarySplitsAVehiclesCostsDownToItsExpenses() {
        login()
        val screen = openScreen(R.id.expenseSummaryFragment).requireView()
        // The card shows "₹320.0" while the split screen shows "₹ 320.0" with a space; each is
        // asserted as it appears.
        waitUntil("summary cards") { "Truck 01" in texts(screen) && "₹320.0" in texts(screen) }
        tapRow(screen, "Truck 01")
        val split = next<ExpenseWiseDetail>(main())
        assertTrue("₹ 320.0" in texts(split) && "Toll" in texts(split))
        tapRow(split.window.decorView, "Toll")
        val detail = next<ExpenseDetailSummaryActivity>(split)
        // The detail screen is recognised by the toll's text "NH44-1187".
        waitUntil("the toll expense") { "NH44-1187" in texts(detail) }
    }

    @Test
    fun f4_categoryWiseSummaryTotalsEachSubTypeAndOpensItsExpenses() {
        login()
        val screen = openScreen(R.id.categoryWiseExpenseSummaryFragment).requireView()
        waitUntil("category rows") { "Tyre" in texts(screen) }
        // Category totals are checked in two-decimal form.
        assertTrue("6800.00" in texts(screen) && "South Hub" in texts(screen))
        tapRow(screen, "Tyre")
        val detail = next<CategoryWiseExpenseDetailActivity>(main())
        waitUntil("its expense") { "Front tyre replaced" in texts(detail) }
    }
}
