/*
 * Plugs temperature rows into the shared summary report by naming the report, module, title and
 * columns, and passes TemperatureDetailActivity with its extra key to the superclass constructor.
 */
package welratec.trakzee.reports.temperature

import app.reports.SummaryReportFragment
import com.welratec.trakzeelocal.R
import welratec.trakzee.models.Header
import welratec.trakzee.models.MasterTemperatureSummaryItem

/** Temperature summary: the lowest, highest and average reading of each temperature port; a row opens its days. */
class TemperatureSummaryFragment : SummaryReportFragment<MasterTemperatureSummaryItem>(
    TemperatureDetailActivity::class.java, "temperatureSummaryData"
) {
    override fun getReportName(): String = "temperature_summary"
    override fun getModuleId(): String = "2670"
    override fun getTitle(): String = requireActivity().getString(R.string.drawer_2670)
    override fun buildTitleItems(headers: List<Header>) = MasterTemperatureSummaryItem.getTitleItems(requireActivity(), headers)
    override val rows get() = viewModel.temperatureSummaries
    /**
     * Loads for the picked range, vehicles and mode; rows reads the result from
     * viewModel.temperatureSummaries.
     */
    override fun requestRows() = viewModel.loadTemperatureSummary(calFrom, calTo, vehicleIds, mode)
}
