package welratec.trakzee.reports.debit

import android.view.Menu
import android.view.MenuInflater
import app.base.BaseFilterDialog
import app.reports.SummaryReportFragment
import com.welratec.trakzeelocal.R
import welratec.trakzee.models.DebitSummaryItem
import welratec.trakzee.models.Header

/** Debit report: the user's wallet over the chosen range (no vehicle filter); the row opens the charges per entity type. */
class DebitSummaryFragment : SummaryReportFragment<DebitSummaryItem>(DebitDetail::class.java, "DebitSummaryData") {
    override fun getReportName(): String = "debit_summary"
    override fun getModuleId(): String = "2254"
    override fun getTitle(): String = requireActivity().getString(R.string.drawer_2254)
    override fun getMenuTitle(): String = requireActivity().getString(R.string.master_name)
    override fun buildTitleItems(headers: List<Header>) = DebitSummaryItem.getTitleItems(requireActivity(), headers)
    override fun createDialog(): BaseFilterDialog? = null
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        filterItem?.isVisible = false // no filter dialog, so no filter action
    }
    override val rows get() = viewModel.debitSummaries
    override fun requestRows() = viewModel.loadDebitSummary(calFrom, calTo)
}
