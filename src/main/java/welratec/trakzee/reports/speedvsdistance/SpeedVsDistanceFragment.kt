package welratec.trakzee.reports.speedvsdistance

import app.adapters.SpeedDistanceSummaryAdapter
import app.reports.SummaryReportFragment
import com.welratec.trakzeelocal.R
import welratec.trakzee.models.Header
import welratec.trakzee.models.SpeedVsDistanceItem

/**
 * Speed vs distance report table, one row per vehicle with the distance it covered in each speed band; it has no
 * detail.
 */
class SpeedVsDistanceFragment : SummaryReportFragment<SpeedVsDistanceItem>() {
    override fun getReportName(): String = "speed_vs_distance"
    override fun getModuleId(): String = "1230"
    override fun getTitle(): String = requireActivity().getString(R.string.drawer_1230)
    override fun buildTitleItems(headers: List<Header>) = SpeedVsDistanceItem.getTitleItems(requireActivity(), headers)
    override fun createExporter() = SpeedDistanceSummaryAdapter(requireActivity())
    override val rows get() = viewModel.speedVsDistance
    override fun requestRows() = viewModel.loadSpeedVsDistance(calFrom, calTo, vehicleIds, mode)
}
