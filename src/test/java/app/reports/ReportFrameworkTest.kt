/*
 * Supplies clickRow and filteredSummary, two helpers other report tests share. It also checks the
 * common report framework on the travel summary: card and table modes, the saved view mode, filter
 * labels and narrowing, search, and CSV and PDF export. Further tests cover the filter's company
 * and branch lists and the toast shown when the store has no report columns.
 */
package app.reports

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import app.reports.travelsummary.TravelSummaryFragment
import com.welratec.trakzeelocal.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowToast
import testing.AppTest
import java.io.File

/** Clicks the row (table row or card) showing [text] under [root], scrolling its list to it. */
fun AppTest.clickRow(root: View, text: String) {
    // Only shown views are searched, so a text inside a hidden panel never matches.
    fun find(v: View): View? = when {
        !v.isShown -> null
        v is TextView && v.text.toString() == text -> v
        v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it)) }
        else -> null
    }
    // Collects the visible RecyclerViews depth first, which the loop below scrolls one list after
    // another.
    fun lists(v: View): List<RecyclerView> = when {
        !v.isShown -> emptyList()
        v is RecyclerView -> listOf(v)
        v is ViewGroup -> (0 until v.childCount).flatMap { lists(v.getChildAt(it)) }
        else -> emptyList()
    }
    var v = find(root)
    // While the text is not bound, each list is scrolled position by position, idling after each
    // scroll so newly visible rows bind. A row at position 7, for example, is found after eight
    // scrolls of its list.
    for (list in lists(root)) for (i in 0 until (list.adapter?.itemCount ?: 0)) {
        if (v != null) break
        list.scrollToPosition(i)
        idle()
        v = find(root)
    }
    // Climbs to the nearest ancestor with a click listener, which may be the text view itself.
    // With none, v becomes null and the error lists all texts under root.
    while (v != null && !v.hasOnClickListeners()) v = v.parent as? View
    (v ?: throw AssertionError("no row shows $text: ${texts(root)}")).performClick()
    // Idles after the click so whatever the row starts is in place for the caller.
    idle()
}

/**
 * Logs in, opens the summary [destination] from the drawer and, once it has loaded, applies its filter with only [keep]
 * checked in its tab [tab].
 */
fun AppTest.filteredSummary(destination: Int, tab: Int, vararg keep: String): SummaryReportFragment<*> {
    login()
    val summary = openScreen(destination) as SummaryReportFragment<*>
    // Waits for at least one row before opening the filter, so an empty report times out here.
    waitUntil("the summary") { (summary.tableAdapter?.itemCount ?: 0) > 0 }
    summary.onOptionsItemSelected(RoboMenuItem(R.id.menu_filter))
    applyFilter(tab, *keep)
    return summary
}

class ReportFrameworkTest : AppTest() {
    /**
     * The expected names of user 101's vehicles, in store order. Reports are compared by list, so
     * order matters.
     */
    private fun names() = store.vehiclesOf(store.user(101)!!).map { it.name }

    @Test
    fun e0_reportShowsTableOrCardsSearchesAndExports() {
        login()
        val report = openScreen(R.id.travelSummaryFragment) as TravelSummaryFragment
        waitUntil("the travel summary") { report.chartAdapter?.itemCount == names().size }
        assertTrue(report.binding.panelCardView.root.isShown && "Truck 01" in texts(report.requireView()))

        report.onOptionsItemSelected(RoboMenuItem(R.id.menu_table))
        waitUntil("the table") { report.binding.panelTableView.root.isShown }
        assertFalse(report.binding.panelCardView.root.isShown)
        // Choosing table mode must save a reportViewModes row with report_id 1228 and view_mode 0.
        waitUntil("the saved view mode") { store.table("reportViewModes").any { it["report_id"].asInt == 1228 && it["view_mode"].asInt == 0 } }
        assertEquals(names(), report.tableAdapter!!.getRows().map { it.vehicleNumber })

        report.onOptionsItemSelected(RoboMenuItem(R.id.menu_filter))
        // The names applyFilter returns for the tab must be all of the user's vehicles, before
        // only the two are kept.
        assertEquals(names(), applyFilter(R.id.objectRadio, "Truck 01", "Reefer Van"))
        val filter = report.filterDialog!!
        // The radio labels carry counts: one company and two branches.
        assertEquals(report.getString(R.string.report_filter_company, 1), filter.findViewById<TextView>(R.id.companyRadio)!!.text.toString())
        assertEquals(report.getString(R.string.report_filter_branch, 2), filter.findViewById<TextView>(R.id.branchRadio)!!.text.toString())
        waitUntil("the filtered rows") { report.tableAdapter!!.getRows().map { it.vehicleNumber } == listOf("Truck 01", "Reefer Van") }

        val search = shadowOf(report.requireActivity()).optionsMenu.findItem(R.id.menu_search).actionView as SearchView
        // Searching Truck, without submitting, must narrow the two filtered rows to one.
        search.setQuery("Truck", false)
        waitUntil("the search") { report.tableAdapter!!.itemCount == 1 }
        assertTrue("Truck 01" in texts(report.binding.panelTableView.root))

        report.onOptionsItemSelected(RoboMenuItem(R.id.menu_excel))
        // Export paths come from the "Saved to" toast. The CSV must quote the name. The PDF, read
        // as ISO-8859-1 so each byte maps to one char, must start with the PDF header and hold the
        // name in parentheses.
        val csv = File(ShadowToast.getTextOfLatestToast().removePrefix("Saved to "))
        assertTrue(csv.readText().contains("\"Truck 01\""))
        report.onOptionsItemSelected(RoboMenuItem(R.id.menu_pdf))
        val pdf = File(ShadowToast.getTextOfLatestToast().removePrefix("Saved to ")).readText(Charsets.ISO_8859_1)
        assertTrue(pdf.startsWith("%PDF-") && pdf.contains("(Truck 01)"))
    }

    @Test
    fun e0_filterNamesTheUsersCompanyAndBranches() {
        login()
        // The ignition summary loads its own vehicles, which come without names.
        val report = openScreen(R.id.ixlaRelFragment)
        waitUntil("the ignition summary") { "Truck 01" in texts(report.requireView()) }
        report.onOptionsItemSelected(RoboMenuItem(R.id.menu_filter))
        // Each tab, opened in a fresh filter, must list every store company or branch in store
        // order.
        assertEquals(store.companies.map { it.name }, applyFilter(R.id.companyRadio))
        report.onOptionsItemSelected(RoboMenuItem(R.id.menu_filter))
        assertEquals(store.branches.map { it.name }, applyFilter(R.id.branchRadio))
    }

    @Test
    fun reportWithoutServerColumnsShowsTheServerMessage() {
        // Clearing reportHeaders leaves no column definitions. Opening the report must then end in
        // the message naming screen 1228.
        store.table("reportHeaders").clear()
        login()
        openScreen(R.id.travelSummaryFragment)
        waitUntil("the error") { ShadowToast.getTextOfLatestToast() == "No report customization for screen 1228" }
    }
}
