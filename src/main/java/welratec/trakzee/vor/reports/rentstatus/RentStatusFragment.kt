package welratec.trakzee.vor.reports.rentstatus

import com.welratec.trakzeelocal.R
import welratec.trakzee.models.Header
import welratec.trakzee.vor.model.RentStatusItem
import welratec.trakzee.vor.reports.RentReportFragment

/** Rent status: whether each of the user's vehicles is on rent at the range's end, and where; a row shows it on the map. */
class RentStatusFragment : RentReportFragment<RentStatusItem>(RentStatusDetailMapActivity::class.java, "dataItem") {
    override fun getReportName(): String = "rent_status"
    override fun getModuleId(): String = "2741"
    override fun getTitle(): String = requireActivity().getString(R.string.drawer_2741)
    override fun buildTitleItems(headers: List<Header>) = RentStatusItem.getTitleItems(requireActivity(), headers)
    override val rows get() = viewModel.rentStatuses
    override fun requestRows() = viewModel.loadRentStatus(calFrom, calTo, companyIds, branchIds, rentStatus)
}
