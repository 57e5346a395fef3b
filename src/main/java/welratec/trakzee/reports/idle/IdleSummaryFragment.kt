package welratec.trakzee.reports.idle

import app.adapters.IdleSummaryAdapter
import app.reports.SummaryReportFragment
import com.welratec.trakzeelocal.R
import welratec.trakzee.models.Header
import welratec.trakzee.models.IdleSummaryItem

/**
 * Idle summary report table, one row per vehicle with its longest idle; a row opens its idles (IdleDetail). The
 * loader reads the vehicles from the session's filter, which the filter dialog sets on apply.
 */
class IdleSummaryFragment :
    SummaryReportFragment<IdleSummaryItem>(IdleDetail::class.java, "idleSummaryData") {
    override fun getReportName(): String = "idle_summary"
    override fun getModuleId(): String = "1246"
    override fun getTitle(): String = requireActivity().getString(R.string.drawer_1246)
    override fun buildTitleItems(headers: List<Header>) = IdleSummaryItem.getTitleItems(requireActivity(), headers)
    override fun createExporter() = IdleSummaryAdapter(requireActivity())
    override val rows get() = viewModel.idleSummaries
    override fun requestRows() = viewModel.loadIdleSummary(calFrom, calTo, session.timeZone, mode)
}
