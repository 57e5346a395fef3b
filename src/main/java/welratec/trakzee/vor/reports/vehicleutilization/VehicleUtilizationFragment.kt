package welratec.trakzee.vor.reports.vehicleutilization

import com.welratec.trakzeelocal.R
import model.VehicleUtilizationItem
import welratec.trakzee.models.Header
import welratec.trakzee.vor.reports.RentReportFragment

/** Vehicle utilization: the trips each rented vehicle made for its client in the chosen range; a row opens them. */
class VehicleUtilizationFragment : RentReportFragment<VehicleUtilizationItem>(
    "2742", R.string.drawer_2742, VehicleUtilizationDetailActivity::class.java, "vehicleUtilizationData"
) {
    override val rows get() = viewModel.vehicleUtilizations
    override fun buildTitleItems(headers: List<Header>) = VehicleUtilizationItem.getTitleItems(requireActivity(), headers)
    override fun load() = viewModel.loadVehicleUtilizationSummary(calFrom, calTo, companyIds, branchIds, rentStatus)
}
