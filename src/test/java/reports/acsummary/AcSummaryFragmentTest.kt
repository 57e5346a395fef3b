/*
 * Checks that the AC summary lists only AC vehicles and opens a vehicle's AC detail. It also
 * checks that the filter refuses to apply without a vehicle and, given vehicle 204, narrows the
 * table to Staff Bus. The filter test drives the dialog directly. It shows the dialog, sets the
 * selection, refreshes it, then presses the toolbar's apply action, in that order.
 */
package reports.acsummary

import androidx.appcompat.widget.Toolbar
import app.filter.FilterDialog2
import app.reports.clickRow
import com.welratec.trakzeelocal.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast
import testing.AppTest
import welratec.trakzee.reports.ac.AcDetailActivity

class AcSummaryFragmentTest : AppTest() {
    @Test
    fun e8_acSummaryListsAcVehiclesAndOpensAcDetail() {
        login()
        val summary = openScreen(R.id.acSummaryFragment) as AcSummaryFragment
        waitUntil("the AC summary") { texts(summary.requireView()).containsAll(listOf("Sales Car", "Staff Bus")) }
        assertFalse("Truck 01" in texts(summary.requireView()))

        clickRow(summary.requireView(), "Staff Bus")
        val detail = next<AcDetailActivity>(summary.requireActivity())
        // The detail counts as loaded once it shows the South Hub Yard location.
        waitUntil("the AC periods") { "South Hub Yard" in texts(detail) }
        assertTrue(texts(detail).isNotEmpty())
    }

    @Test
    fun filterNeedsAVehicleAndNarrowsTheReportToIt() {
        login()
        val summary = openScreen(R.id.acSummaryFragment) as AcSummaryFragment
        // Waits for both the two rows and the dialog, since the dialog is used next.
        waitUntil("the AC summary") { summary.tableAdapter?.itemCount == 2 && summary.filterDialog != null }
        val dialog = summary.filterDialog as FilterDialog2
        dialog.show()
        idle()
        val menu = dialog.findViewById<Toolbar>(R.id.toolbar)!!.menu
        // An empty vehicle id counts as no choice, so apply must show the select-vehicle toast
        // instead of filtering.
        dialog.selectVehicle("")
        dialog.refreshSelections()
        menu.performIdentifierAction(R.id.menu_apply, 0)
        assertEquals(app.getString(R.string.report_filter_select_vehicle), ShadowToast.getTextOfLatestToast())

        // With vehicle 204 selected and refreshed, apply must leave only Staff Bus in the table.
        dialog.selectVehicle("204")
        dialog.refreshSelections()
        menu.performIdentifierAction(R.id.menu_apply, 0)
        waitUntil("the filtered summary") { summary.tableAdapter!!.getRows().map { it.vehicleNo } == listOf("Staff Bus") }
    }
}
