package welratec.trakzee.reports.fueltripsummary

import app.adapters.FuelTripSummaryAdapter
import app.reports.SummaryReportFragment
import com.welratec.trakzeelocal.R
import welratec.trakzee.models.FuelTripSummaryItem
import welratec.trakzee.models.Header

/**
 * Fuel trip summary report table, one row per vehicle with its fuel usage and cost; a row opens its trips.
 */
class FuelTripSummaryFragment :
    SummaryReportFragment<FuelTripSummaryItem>(FuelTripDetailActivity::class.java, "fuelTripSummaryData") {
    override fun getReportName(): String = "fuel_trip_summary"
    override fun getModuleId(): String = "3287"
    override fun getTitle(): String = requireActivity().getString(R.string.drawer_3287)
    override fun buildTitleItems(headers: List<Header>) = FuelTripSummaryItem.getTitleItems(requireActivity(), headers)
    override fun createExporter() = FuelTripSummaryAdapter(requireActivity())
    override val rows get() = viewModel.fuelTripSummaries
    override fun requestRows() = viewModel.loadFuelTripSummary(calFrom, calTo, vehicleIds, mode)
}
