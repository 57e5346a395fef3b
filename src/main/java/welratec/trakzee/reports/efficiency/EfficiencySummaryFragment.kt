package welratec.trakzee.reports.efficiency

import app.adapters.EfficiencySummaryAdapter
import app.reports.SummaryReportFragment
import com.welratec.trakzeelocal.R
import welratec.trakzee.models.EfficiencySummaryItem
import welratec.trakzee.models.Header

/**
 * Object efficiency summary report table, one row per vehicle with its working hours in the range; a row opens its
 * hours per day (ObjectEfficiencyDetailActivity).
 */
class EfficiencySummaryFragment :
    SummaryReportFragment<EfficiencySummaryItem>(ObjectEfficiencyDetailActivity::class.java, "objectEfficiencySummaryData") {
    override fun getReportName(): String = "object_efficiency_summary"
    override fun getModuleId(): String = "2891"
    override fun getTitle(): String = requireActivity().getString(R.string.drawer_2891)
    override fun buildTitleItems(headers: List<Header>) = EfficiencySummaryItem.getTitleItems(requireActivity(), headers)
    override fun createExporter() = EfficiencySummaryAdapter(requireActivity())
    override val rows get() = viewModel.efficiencySummary
    override fun requestRows() = viewModel.loadEfficiencySummary(calFrom, calTo, vehicleIds)
}
