package welratec.trakzee.reports.fuelusage

import app.reports.SummaryReportFragment
import com.welratec.trakzeelocal.R
import welratec.trakzee.models.FuelUsageSummaryItem
import welratec.trakzee.models.Header

/** Fuel usage summary: the trips of each vehicle with a fuel sensor and the fuel they used; a row opens its trips. */
class FuelUsageSummaryFragment :
    SummaryReportFragment<FuelUsageSummaryItem>("2705", R.string.drawer_2705, FuelUsageDetail::class.java, "FuelUsageSummaryData") {
    override val rows get() = viewModel.fuelUsageSummaries
    override fun buildTitleItems(headers: List<Header>) = FuelUsageSummaryItem.getTitleItems(requireActivity(), headers)
    override fun load() = viewModel.loadFuelUsageSummary(calFrom, calTo, vehicleIds, mode)
}
