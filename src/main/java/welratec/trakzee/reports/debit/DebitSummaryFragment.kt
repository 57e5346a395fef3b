package welratec.trakzee.reports.debit

import app.base.BaseFilterDialog
import app.reports.SummaryReportFragment
import com.welratec.trakzeelocal.R
import welratec.trakzee.models.DebitSummaryItem
import welratec.trakzee.models.Header

/** Debit report: the user's wallet over the chosen range (no vehicle filter); the row opens the charges per entity type. */
class DebitSummaryFragment :
    SummaryReportFragment<DebitSummaryItem>("2254", R.string.drawer_2254, DebitDetail::class.java, "DebitSummaryData") {
    override val rows get() = viewModel.debitSummaries
    override fun getMenuTitle(): String = getString(R.string.master_name)
    override fun buildTitleItems(headers: List<Header>) = DebitSummaryItem.getTitleItems(requireActivity(), headers)
    override fun createDialog(): BaseFilterDialog? = null
    override fun load() = viewModel.loadDebitSummary(calFrom, calTo)
}
