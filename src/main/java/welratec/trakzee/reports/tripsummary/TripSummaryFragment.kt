/*
 * Plugs per-vehicle trip summaries into the shared summary report: its name, title and columns,
 * TripSummaryAdapter as exporter, tripSummaries as rows, and fetchTripSummary for the picked
 * range, vehicles and mode.
 */
package welratec.trakzee.reports.tripsummary

import app.adapters.TripSummaryAdapter
import app.reports.SummaryReportFragment
import com.welratec.trakzeelocal.R
import welratec.trakzee.models.Header
import welratec.trakzee.models.TripSummaryItem

/**
 * Trip summary report table, one row per vehicle; a row opens its trips (TripDetailActivity).
 */
class TripSummaryFragment :
    SummaryReportFragment<TripSummaryItem>(TripDetailActivity::class.java, "tripSummaryData") {
    override fun getReportName(): String = "trip_summary"
    /**
     * The module id is the constant TripDetailActivity declares, so summary and detail use the
     * same id.
     */
    override fun getModuleId(): String = TripDetailActivity.REPORT_ID
    override fun getTitle(): String = requireActivity().getString(R.string.TRIP_SUMMARY)
    override fun buildTitleItems(headers: List<Header>) = TripSummaryItem.getTitleItems(requireActivity(), headers)
    override fun createExporter() = TripSummaryAdapter(requireActivity())
    override val rows get() = viewModel.tripSummaries
    override fun requestRows() = viewModel.fetchTripSummary(calFrom, calTo, vehicleIds, mode)
}
