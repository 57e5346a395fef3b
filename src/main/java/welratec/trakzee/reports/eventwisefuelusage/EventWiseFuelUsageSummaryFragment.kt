/*
 * Event-wise fuel usage summary report built on the shared summary-report fragment. It names the
 * report, module and title, builds the columns from the server's headers and loads rows through
 * the view model for the range, the vehicles and the mode. It hands the base class the detail
 * activity and the extra key used for a row.
 */
package welratec.trakzee.reports.eventwisefuelusage

import app.reports.SummaryReportFragment
import com.welratec.trakzeelocal.R
import welratec.trakzee.models.EventWiseFuelUsageSummaryModel
import welratec.trakzee.models.Header

/** Event-wise fuel usage summary: refills, pilferages and fuel used per fuel-sensor vehicle; a row opens its events. */
class EventWiseFuelUsageSummaryFragment : SummaryReportFragment<EventWiseFuelUsageSummaryModel>(
    EventWiseFuelUsageDetailActivity::class.java, "EventWiseFuelUsage"
) {
    override fun getReportName(): String = "event_wise_fuel_usage_summary"
    override fun getModuleId(): String = "2707"
    override fun getTitle(): String = requireActivity().getString(R.string.drawer_2707)
    override fun buildTitleItems(headers: List<Header>) = EventWiseFuelUsageSummaryModel.getTitleItems(requireActivity(), headers)
    override val rows get() = viewModel.eventWiseFuelUsageSummaries
    override fun requestRows() = viewModel.loadEventWiseFuelUsageSummary(calFrom, calTo, vehicleIds, mode)
}
