package welratec.trakzee.vor.reports.rentsummary

import com.welratec.trakzeelocal.R
import welratec.trakzee.models.Header
import welratec.trakzee.vor.model.RentSummaryItem
import welratec.trakzee.vor.reports.RentReportFragment

/** Rent summary: the rents of the user's vehicles in the chosen range; a row opens the rent's invoices. */
class RentSummaryFragment : RentReportFragment<RentSummaryItem>(RentDetailActivity::class.java, "rentSummaryData") {
    override fun getReportName(): String = "rent_summary"
    override fun getModuleId(): String = "2740"
    override fun getTitle(): String = requireActivity().getString(R.string.drawer_2740)
    override fun buildTitleItems(headers: List<Header>) = RentSummaryItem.getTitleItems(requireActivity(), headers)
    override val rows get() = viewModel.rentSummaries
    override fun requestRows() = viewModel.loadRentSummary(calFrom, calTo, companyIds, branchIds, rentStatus)
}
