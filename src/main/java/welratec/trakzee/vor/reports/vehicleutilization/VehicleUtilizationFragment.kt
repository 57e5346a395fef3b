package welratec.trakzee.vor.reports.vehicleutilization

import com.welratec.trakzeelocal.R
import model.VehicleUtilizationItem
import welratec.trakzee.models.Header
import welratec.trakzee.vor.reports.RentReportFragment

/** Vehicle utilization: the trips each rented vehicle made for its client in the chosen range; a row opens them. */
class VehicleUtilizationFragment :
    RentReportFragment<VehicleUtilizationItem>(VehicleUtilizationDetailActivity::class.java, "vehicleUtilizationData") {
    override fun getReportName(): String = "vehicle_utilization"
    override fun getModuleId(): String = "2742"
    override fun getTitle(): String = requireActivity().getString(R.string.drawer_2742)
    override fun buildTitleItems(headers: List<Header>) = VehicleUtilizationItem.getTitleItems(requireActivity(), headers)
    override val rows get() = viewModel.vehicleUtilizations
    override fun requestRows() = viewModel.loadVehicleUtilizationSummary(calFrom, calTo, companyIds, branchIds, rentStatus)
}
