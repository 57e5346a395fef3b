package welratec.trakzee.reports.vehicletireallocation

import app.reports.SummaryReportFragment
import com.welratec.trakzeelocal.R
import welratec.trakzee.models.Header
import welratec.trakzee.models.VehicleTireAllocationTireSummaryModel

/**
 * Vehicle tire allocation summary report table (no cards), one row per vehicle with tires fitted; a row opens its
 * tires (TireEvents). It lists the tires as they are now, whatever the range.
 */
class TireAllocationSummaryFragment :
    SummaryReportFragment<VehicleTireAllocationTireSummaryModel>(TireEvents::class.java, "dataItem") {
    private var companyIds = ""
    private var branchIds = ""

    override fun getReportName(): String = "vehicle_tire_allocation_summary"
    override fun getModuleId(): String = "2927"
    override fun getTitle(): String = requireActivity().getString(R.string.drawer_2927)
    override fun buildTitleItems(headers: List<Header>) = VehicleTireAllocationTireSummaryModel.getTitleItems(requireActivity(), headers)
    override val rows get() = viewModel.tireAllocationSummaries
    override fun requestRows() = viewModel.loadVehicleTierSummary(companyIds, branchIds, vehicleIds.orEmpty())

    override fun onFilterApplied(companyIds: String, branchIds: String, vehicleIds: String) {
        this.companyIds = companyIds
        this.branchIds = branchIds
        loadFiltered(vehicleIds)
    }
}
