package welratec.trakzee.reports.eventwisefuelusage

import app.reports.SummaryReportFragment
import com.welratec.trakzeelocal.R
import welratec.trakzee.models.EventWiseFuelUsageSummaryModel
import welratec.trakzee.models.Header

/** Event-wise fuel usage summary: refills, pilferages and fuel used per fuel-sensor vehicle; a row opens its events. */
class EventWiseFuelUsageSummaryFragment : SummaryReportFragment<EventWiseFuelUsageSummaryModel>(
    "2707", R.string.drawer_2707, EventWiseFuelUsageDetailActivity::class.java, "EventWiseFuelUsage"
) {
    override val rows get() = viewModel.eventWiseFuelUsageSummaries
    override fun buildTitleItems(headers: List<Header>) = EventWiseFuelUsageSummaryModel.getTitleItems(requireActivity(), headers)
    override fun load() = viewModel.loadEventWiseFuelUsageSummary(calFrom, calTo, vehicleIds, mode)
}
