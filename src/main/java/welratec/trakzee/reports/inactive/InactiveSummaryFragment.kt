/*
 * Inactive objects summary report built on the shared summary-report fragment. It names the report
 * and module, builds the columns from the server's headers, supplies an exporter and loads rows
 * for the range, the vehicles and the mode through the view model. It hands the base class the
 * detail activity and the "inactiveSummaryData" extra key.
 */
package welratec.trakzee.reports.inactive

import app.adapters.InactiveSummaryAdapter
import app.reports.SummaryReportFragment
import com.welratec.trakzeelocal.R
import welratec.trakzee.models.Header
import welratec.trakzee.models.InactiveSummaryItem

/**
 * Inactive objects summary report table, one row per vehicle with its periods without data; a row opens them
 * (InactiveDetailActivity).
 */
class InactiveSummaryFragment :
    SummaryReportFragment<InactiveSummaryItem>(InactiveDetailActivity::class.java, "inactiveSummaryData") {
    override fun getReportName(): String = "inactive_summary"
    override fun getModuleId(): String = "1431"
    override fun getTitle(): String = requireActivity().getString(R.string.drawer_1431)
    override fun buildTitleItems(headers: List<Header>) = InactiveSummaryItem.getTitleItems(requireActivity(), headers)
    override fun createExporter() = InactiveSummaryAdapter(requireActivity())
    override val rows get() = viewModel.inactiveSummaries
    override fun requestRows() = viewModel.loadInactiveSummary(calFrom, calTo, vehicleIds, mode)
}
