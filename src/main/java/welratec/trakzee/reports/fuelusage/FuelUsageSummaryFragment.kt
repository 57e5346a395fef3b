package welratec.trakzee.reports.fuelusage

import app.reports.SummaryReportFragment
import com.welratec.trakzeelocal.R
import welratec.trakzee.models.FuelUsageSummaryItem
import welratec.trakzee.models.Header

/** Fuel usage summary: the trips of each vehicle with a fuel sensor and the fuel they used; a row opens its trips. */
class FuelUsageSummaryFragment :
    SummaryReportFragment<FuelUsageSummaryItem>(FuelUsageDetail::class.java, "FuelUsageSummaryData") {
    override fun getReportName(): String = "fuel_usage_summary"
    override fun getModuleId(): String = "2705"
    override fun getTitle(): String = requireActivity().getString(R.string.drawer_2705)
    override fun buildTitleItems(headers: List<Header>) = FuelUsageSummaryItem.getTitleItems(requireActivity(), headers)
    override val rows get() = viewModel.fuelUsageSummaries
    override fun requestRows() = viewModel.loadFuelUsageSummary(calFrom, calTo, vehicleIds, mode)
}
