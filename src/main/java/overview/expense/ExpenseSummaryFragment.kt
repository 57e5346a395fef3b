/*
 * Runs the expense summary report screen on top of BaseReportFragment. loadReportData starts the
 * first load (or shows the filter dialog when offline), subscribes to the view model's
 * expenseSummaries and wires the table's cell clicks. Each load goes through loadData, which sends
 * the current date range, vehicleIds and mode to the view model and clears both adapters; the
 * observed Resource then either refills them or goes to ErrorHandler. Cell taps open
 * ExpenseDetailSummaryActivity and item taps open ExpenseWiseDetail, both receiving the range as
 * epoch milliseconds plus datePosition.
 */
package overview.expense

import android.content.Intent
import androidx.core.content.ContextCompat
import com.welratec.report.overview.FixTableLayout
import com.welratec.trakzeelocal.R
import app.errors.ErrorHandler
import app.utils.AppUtils
import java.util.ArrayList
import app.reports.BaseReportFragment
import app.filter.FilterDialog2
import app.tableitem.TableTitleItem
import adapters.ExpenseSummaryTableAdapter
import app.adapters.ExpenseSummaryAdapter
import app.map.Resource
import welratec.trakzee.models.ExpenseSummaryItem
import welratec.trakzee.models.Header
import welratec.trakzee.reports.expense.ExpenseDetailSummaryActivity
import welratec.trakzee.reports.expense.ExpenseWiseDetail

class ExpenseSummaryFragment : BaseReportFragment<ExpenseSummaryItem>(),
    FilterDialog2.FilterListener {

    /**
     * Null until the filter dialog is applied, so the first request carries no vehicle selection.
     */
    private var vehicleIds: String? = null

    override fun getReportId() = "3030"
    override fun getScreenTitle() = requireActivity().getString(R.string.expense)
    fun getCategory() = "Overview"
    fun getScreenId() = getReportId()
    override fun getReportKey() = "expense_summary"
    
    override fun getCornerText() = requireActivity().getString(R.string.master_object)

    override fun loadReportData() {
        // When offline no request is sent and the filter dialog opens instead; the observer and
        // click wiring below still run, so the reload triggered by applying the dialog reaches
        // them.
        if (isInternetAvailable()) loadData() else filterDialog?.show()
        observeViewModel()
        setItemClickListener()
        // Set vertical header colors
        val table = binding.panelTableView.fixTableLayout
        table.setVerticalHeaderBackgroundColor(ContextCompat.getColor(requireActivity(), R.color.color_table_header))
        table.setVerticalHeaderTextColor(ContextCompat.getColor(requireActivity(), R.color.object_status_color1))
    }

    override fun buildTitleItems(headers: List<Header>) =
        ExpenseSummaryItem.getTitleItems(requireActivity(), headers)

    /**
     * Builds the table from the given titles only: the bottom items and corner text passed in are
     * not used, the bottom row stays empty and the corner always reads master_object.
     */
    override fun createTableAdapter(
        fixTableLayout: FixTableLayout,
        titleItems: ArrayList<TableTitleItem>,
        bottomTextItems: ArrayList<TableTitleItem>,
        cornerText: String
    ) = ExpenseSummaryTableAdapter(
        fixTableLayout,
        titleItems,
        arrayListOf(),
        requireActivity().getString(R.string.master_object)
    )

    override fun createDialog() = FilterDialog2(requireActivity(),this)

    override fun createAdapter() = ExpenseSummaryAdapter(requireActivity())

    /**
     * The request is issued before both adapters are cleared; its result arrives later through the
     * observer registered in observeViewModel, which fills them again.
     */
    override fun loadData() {
        viewModel.loadExpenseSummary(fromCalendar, toCalendar, vehicleIds, mode)
        showLoading()
        adapter?.clearData()
        secondaryAdapter?.clearItems()
    }

    /**
     * Bound to viewLifecycleOwner, so the observer goes away with the fragment's view;
     * loadReportData registers it each time it runs.
     */
    fun observeViewModel() {
        viewModel.expenseSummaries.observe(viewLifecycleOwner) {
            handleResult(it)
        }
    }

    /**
     * Loading is hidden for both outcomes; a Resource that is neither Success nor Error leaves the
     * adapters unchanged.
     */
    private fun handleResult(res: Resource<ArrayList<ExpenseSummaryItem>>) {
        hideLoading()
        when (res) {

            is Resource.Success -> {
                adapter?.setData(res.data)
                secondaryAdapter?.replaceItems(res.data)
            }

            is Resource.Error -> ErrorHandler.handle(res, requireActivity())
        }
    }

    private fun setItemClickListener() {
        (adapter as ExpenseSummaryTableAdapter).onItemClick = { expenseAmount, expenseSummaryItem ->
            if (expenseAmount.toDouble() > 0.0) {
                startActivity(
                    Intent(requireActivity(), ExpenseDetailSummaryActivity::class.java)
                        .putExtra("expenseSummaryData", expenseSummaryItem)
                        .putExtra("from", fromCalendar.time.time)
                        .putExtra("to", toCalendar.time.time)
                        .putExtra("datePosition", datePosition)
                )
            } else {
                showMessage(requireActivity().getString(R.string.no_data))
            }
        }
    }

    /**
     * Example: with two rows checked getSelectedCount returns 2 and the tap does nothing; with
     * none checked it returns 1 and the tapped item opens.
     */
    override fun onItemClick(item: ExpenseSummaryItem) {
        if (getSelectedCount() == 1) {
            startActivity(
                Intent(requireActivity(), ExpenseWiseDetail::class.java)
                    .putExtra("expenseSummaryData", item)
                    .putExtra("from", fromCalendar.time.time)
                    .putExtra("to", toCalendar.time.time)
                    .putExtra("datePosition", datePosition)
            )
        }
    }

    /** Rows checked in the table; a tap with none checked selects just the tapped item. */
    private fun getSelectedCount(): Int = adapter?.getSelectedItems()?.size?.takeIf { it > 0 } ?: 1

    /**
     * Company and branch ids are ignored; only vehicleIds reaches the next request. The activity
     * rebuilds its options menu, mode switches to "Filter", and the reload is followed by a
     * report_filter event under this report's key.
     */
    override fun onFilterApplied(
        companyIds: String,
        branchIds: String,
        vehicleIds: String
    ) {
        this.vehicleIds = vehicleIds
        requireActivity().invalidateOptionsMenu()
        mode = "Filter"
        loadData()
        logEvent("report_filter", getReportKey())
    }
}
