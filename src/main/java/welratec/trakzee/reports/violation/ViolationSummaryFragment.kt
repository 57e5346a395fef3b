/*
 * Plugs e-lock violation rows into the shared summary report with its name, module id, title,
 * columns, ViolationSummaryAdapter as exporter and viewModel.violationSummaries as rows.
 */
package welratec.trakzee.reports.violation

import app.adapters.ViolationSummaryAdapter
import app.reports.SummaryReportFragment
import com.welratec.trakzeelocal.R
import welratec.trakzee.models.Header
import welratec.trakzee.models.ViolationSummaryItem

/**
 * E-lock violation summary report table, one row per e-lock with its violations by kind; a row opens its violations
 * (ViolationDetailActivity).
 */
class ViolationSummaryFragment :
    SummaryReportFragment<ViolationSummaryItem>(ViolationDetailActivity::class.java, "violationSummaryData") {
    override fun getReportName(): String = "violation_summary"
    override fun getModuleId(): String = "3230"
    override fun getTitle(): String = requireActivity().getString(R.string.drawer_3230)
    override fun buildTitleItems(headers: List<Header>) = ViolationSummaryItem.getTitleItems(requireActivity(), headers)
    override fun createExporter() = ViolationSummaryAdapter(requireActivity())
    override val rows get() = viewModel.violationSummaries
    /**
     * Unlike the trip and temperature reports, no mode is sent, and a null vehicle selection goes
     * as an empty string.
     */
    override fun requestRows() = viewModel.loadViolationSummary(calFrom, calTo, vehicleIds.orEmpty())
}
