/*
 * Shows the violations of one driver summary, passed in the intent, as a table and a chart,
 * without requesting anything from a viewModel. readIntentExtras stores the summary, its
 * violations list, the date range and the date position. loadData then pushes that stored list
 * into both adapters. Report name and screen title are read from the summary, so readIntentExtras
 * must run before those getters.
 */
package welratec.trakzee.reports.valmedor

import app.report.*
import app.adapters.ValmeDorViolationAdapter
import com.welratec.report.overview.FixTableLayout
import com.welratec.trakzeelocal.R
import app.reports.BaseReportDetailActivity
import app.tableitem.TableTitleItem
import app.table.ReportTableAdapter
import welratec.trakzee.models.ValmeDorSummaryItem
import welratec.trakzee.models.Header

class ValmeDorViolationActivityNew : BaseReportDetailActivity<ValmeDorSummaryItem.ValmeDorSummary.Violations>() {

    /**
     * Assigned in readIntentExtras; getReportName and getScreenTitle throw if they are called
     * before that.
     */
    private lateinit var valmeDorSummary: ValmeDorSummaryItem.ValmeDorSummary
    /**
     * Starts empty, so loadData shows no rows if it runs before the extras are read.
     */
    private var violations = ArrayList<ValmeDorSummaryItem.ValmeDorSummary.Violations>()

    override fun getReportKey() = "driver_violation"
    override fun getReportId() = "2811"
    override fun getReportName() = valmeDorSummary.driverName
    fun getPermissionCode() = "2811"
    override fun getSubtitle() = "Detail"
    override fun getScreenTitle() = valmeDorSummary.driverName
    override fun getTableTitle() = getString(R.string.violations)
    override fun getCornerText() = getString(R.string.violation)

    override fun readIntentExtras() {
        intent?.let {
            // There is no catch here, so a missing extra or one of another type makes this cast
            // throw.
            valmeDorSummary = it.getSerializableExtra("valmeDorSummary")
                    as ValmeDorSummaryItem.ValmeDorSummary
            getFromCalendar().timeInMillis = it.getLongExtra("from", 0)
            getToCalendar().timeInMillis = it.getLongExtra("to", 0)
            // This is the summary's own list rather than a copy, so changes to one appear in the
            // other.
            violations = valmeDorSummary.violations
            setDatePosition(it.getIntExtra("datePosition", 1))
            // These calls are skipped while the adapters are still null; loadData fills the
            // adapters later from the same list.
            tableAdapter?.setItems(violations)
            chartAdapter?.replaceItems(violations)
        }
    }

    /**
     * Shows the violations read in readIntentExtras, once the table exists.
     */
    override fun loadData() { tableAdapter?.setData(violations); chartAdapter?.replaceItems(violations) }

    /**
     * The headers argument is ignored, and the column titles come only from the Violations type.
     */
    override fun buildTitleItems(headers: List<Header>) = ValmeDorSummaryItem.ValmeDorSummary.Violations.getTitleItems(this)

    override fun createAdapter() = ValmeDorViolationAdapter(this)

    override fun createTableAdapter(
        fixTableLayout: FixTableLayout,
        titleItems: ArrayList<TableTitleItem>,
        bottomTextItems: ArrayList<TableTitleItem>,
        cornerText: String
    ) = ReportTableAdapter<ValmeDorSummaryItem.ValmeDorSummary.Violations>(
        fixTableLayout, titleItems, bottomTextItems, cornerText
    )

    /**
     * Clicking a row does nothing.
     */
    override fun onItemClick(item: ValmeDorSummaryItem.ValmeDorSummary.Violations) {}

}
