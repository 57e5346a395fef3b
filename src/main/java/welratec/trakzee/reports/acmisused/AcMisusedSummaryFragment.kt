package welratec.trakzee.reports.acmisused

import app.adapters.AcMisusedSummaryAdapter
import app.reports.SummaryReportFragment
import com.welratec.trakzeelocal.R
import welratec.trakzee.models.AcMisusedSummaryItem
import welratec.trakzee.models.Header

/**
 * AC misuse summary report table: how often and how long each vehicle ran its AC while idling; a row opens the
 * misuses (AcMisusedDetailActivity).
 */
class AcMisusedSummaryFragment :
    SummaryReportFragment<AcMisusedSummaryItem>(AcMisusedDetailActivity::class.java, "AcMisusedSummaryData") {
    override fun getReportName(): String = "ac_misused_summary"
    override fun getModuleId(): String = "1361"
    override fun getTitle(): String = requireActivity().getString(R.string.drawer_1361)
    override fun buildTitleItems(headers: List<Header>) = AcMisusedSummaryItem.getTitleItems(requireActivity(), headers)
    override fun createExporter() = AcMisusedSummaryAdapter(requireActivity())
    override val rows get() = viewModel.acMisusedSummaries
    override fun requestRows() = viewModel.loadAcMisusedSummary(calFrom, calTo, vehicleIds, mode)
}
