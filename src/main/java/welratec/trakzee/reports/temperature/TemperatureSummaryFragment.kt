package welratec.trakzee.reports.temperature

import app.reports.SummaryReportFragment
import com.welratec.trakzeelocal.R
import welratec.trakzee.models.Header
import welratec.trakzee.models.MasterTemperatureSummaryItem

/** Temperature summary: the lowest, highest and average reading of each temperature port; a row opens its days. */
class TemperatureSummaryFragment : SummaryReportFragment<MasterTemperatureSummaryItem>(
    "2670", R.string.drawer_2670, TemperatureDetailActivity::class.java, "temperatureSummaryData"
) {
    override val rows get() = viewModel.temperatureSummaries
    override fun buildTitleItems(headers: List<Header>) = MasterTemperatureSummaryItem.getTitleItems(requireActivity(), headers)
    override fun load() = viewModel.loadTemperatureSummary(calFrom, calTo, vehicleIds, mode)
}
