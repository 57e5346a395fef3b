/*
 * Shows the user's expenses in a sortable table that can be searched and filtered, and reloads it
 * whenever the date range, the company/branch/vehicle filter or an expense changes. Every reload
 * goes through loadExpenses, which clears the table, shows the loading indicator and sends the
 * current filter to the view model. Results come back only through the expenseOverview observer,
 * which hides the indicator and then fills the table or reports the error. The date dialog and the
 * detail screen are started through activity-result launchers that are registered as fields.
 */
package app.expense

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.ViewModelProvider
import app.viewmodel.MainViewModel
import app.dialogs.BaseFragment
import app.errors.ErrorHandler
import app.filter.FilterDialog2
import app.map.Resource
import app.table.ReportTableAdapter
import app.utils.AppUtils
import com.welratec.trakzeelocal.R
import adapters.ExpenseTableAdapter
import java.util.Calendar
import app.layout.binding.FragmentMasterReportMainBinding
import welratec.trakzee.main.expense.ExpenseDetailActivity
import welratec.trakzee.models.AddExpenseItem
import welratec.trakzee.models.ExpenseOverViewItem
import welratec.trakzee.widget.MySearchView
import welratec.trakzee.widget.filter.datefilter.ReportDateDialogFilter

class ExpenseOverviewFragment :
    BaseFragment<FragmentMasterReportMainBinding>(FragmentMasterReportMainBinding::inflate), FilterDialog2.FilterListener,
    ExpenseTableAdapter.OnItemClickListener {
    override fun getScreenName(): String =
        "expense_overview"
    private var datePosition = 1
    private lateinit var filterDialog: FilterDialog2
    lateinit var adapter: ExpenseTableAdapter
    private lateinit var dateFormat: String
    private lateinit var expenseDetailViewModel: ExpenseDetailViewModel

    /**
     * A result is applied only when the dialog returns RESULT_OK with data. A missing "from" or
     * "to" extra falls back to the current time, and a missing "datePosition" falls back to 1,
     * which is the field's starting value.
     */
    private val dateFilterLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            val data = result.data
            if (data != null) {
                fromCalendar.timeInMillis = data.getLongExtra("from", Calendar.getInstance().timeInMillis)
                toCalendar.timeInMillis = data.getLongExtra("to", Calendar.getInstance().timeInMillis)
                datePosition = data.getIntExtra("datePosition", 1)
                // Rebuilding the options menu runs onCreateOptionsMenu again, so the search view
                // is bound to the adapter again.
                requireActivity().invalidateOptionsMenu()
                binding.tvDateFilterTitle.text = getHeaderText(datePosition, fromCalendar, toCalendar)
                loadExpenses()
            }
        }
    }

    /**
     * An OK result from the detail screen reloads the list. Any other result leaves the table as
     * it is.
     */
    private val expenseDetailLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            loadExpenses()
        }
    }

    override fun onViewReady(rootView: View, bundle: Bundle?) {
        setToolbarTitle(getString(R.string.expense))
        binding.tvDateFilterTitle.text = getHeaderText(datePosition, fromCalendar, toCalendar)
        // ViewModelProvider(this) scopes both view models to this fragment, so they live as long
        // as the fragment and not the activity.
        expenseDetailViewModel = ViewModelProvider(this).get(ExpenseDetailViewModel::class.java)
        adapter = ExpenseTableAdapter(
            binding.fixTableLayout,
            ExpenseOverViewItem.Expense.getTitleItems(requireActivity()),
            ArrayList(),
            requireActivity().getString(R.string.vehicle),
            this
        )
        val mainViewModel = ViewModelProvider(this).get(MainViewModel::class.java)
        mainViewModel.loadProjects()
        filterDialog = FilterDialog2(requireActivity(), this).apply {
            allowAll = false
        }
        binding.btnDateFilter.setOnClickListener { onDateFilterClick(it) }

        // dateFormat is a lateinit field that is assigned only in the Success branch of
        // onExpenseStateChanged, and this click reads it.
        adapter.setOnItemClickListener { position, data ->
            expenseDetailLauncher.launch(
                Intent(requireActivity(), ExpenseDetailActivity::class.java)
                    .putExtra("dataItem", data).putExtra("dateFormat", dateFormat)
            )
        }
        // Sort the table by the tapped column header
        adapter.setOnHeaderClickListener { position, title, _, _ ->
            adapter.sortColumn(position) { t1, t2 ->
                when (position) {
                    0 -> t1.vehicleName.compareTo(t2.vehicleName)
                    1 -> t1.category.compareTo(t2.category)
                    2 -> t1.type.compareTo(t2.type)
                    3 -> t1.expenseFrom.compareTo(t2.expenseFrom)
                    4 -> t1.expenseTo.compareTo(t2.expenseTo)
                    5 -> t1.expenseAddedBy.compareTo(t2.expenseAddedBy)
                    6 -> t1.amount.compareTo(t2.amount)
                    7 -> t1.referenceNumber.compareTo(t2.referenceNumber)
                    8 -> t1.description.compareTo(t2.description)
                    else -> 0
                }
            }
        }
        // The observer is tied to viewLifecycleOwner, so updates stop when the view is destroyed.
        expenseDetailViewModel.expenseOverview.observe(viewLifecycleOwner) { onExpenseStateChanged(it) }
        adapter.setSelectionListener(object : ReportTableAdapter.SelectionListener<ExpenseOverViewItem.Expense> {

        })
        loadExpenses()
    }

    private fun onDateFilterClick(view: View) {
        dateFilterLauncher.launch(
            Intent(requireActivity(), ReportDateDialogFilter::class.java)
                .putExtra("from", fromCalendar.time.time)
                .putExtra("to", toCalendar.time.time)
                .putExtra("datePosition", datePosition)
        )
    }

    private fun onExpenseStateChanged(resource: Resource<ExpenseOverViewItem>) {
        // The indicator is hidden before the branch runs, so it closes on success, on error and on
        // any other state of the resource.
        hideLoading()
        when (resource) {
            is Resource.Success -> {
                adapter.dateFormat = resource.data.dateFormat
                dateFormat = resource.data.dateFormat
                adapter.setData(resource.data.expense)
            }
            is Resource.Error -> {
                ErrorHandler.handle(resource, requireActivity())
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_filter -> filterDialog.show()
            // Adding an expense opens the same detail screen without extras. An OK result then
            // reloads the list through expenseDetailLauncher.
            R.id.menu_add -> expenseDetailLauncher.launch(Intent(requireActivity(), ExpenseDetailActivity::class.java))
        }
        // The super result is returned even for items handled here.
        return super.onOptionsItemSelected(item)
    }

    /**
     * These filter ids stay "0" until onFilterApplied assigns the values chosen in the filter
     * dialog.
     */
    private var objectId: String = "0"
    private var companyId: String = "0"
    private var branchId: String = "0"
    override fun onFilterApplied(companyIds: String, branchIds: String, vehicleIds: String) {
        objectId = vehicleIds
        companyId = companyIds
        branchId = branchIds
        requireActivity().invalidateOptionsMenu()
        loadExpenses()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.menu_search_and_fliter_and_plus, menu)
        val searchView = menu.findItem(R.id.menu_search).actionView as MySearchView
        searchView.setAdapter(adapter)
    }

    private fun loadExpenses() {
        // Old rows are removed first, so they are not shown while the new request is running.
        adapter.clearData()
        val expense = AddExpenseItem()
        expense.userId = session.userId
        expense.companyId = companyId
        expense.branchId = branchId
        expense.objectId = objectId
        expense.fromDate = fromCalendar.timeInMillis
        expense.toDate = toCalendar.timeInMillis
        expense.projectId = session.projectId
        // The fragment reads nothing from this call's return value. The list arrives only through
        // the expenseOverview observer.
        expenseDetailViewModel.insertUpdateExpense(
            requireActivity(),
            3,
            expense
        )
        // This pairs with the hideLoading call in onExpenseStateChanged.
        showLoading()
    }

    override fun onDestroy() {
        // Both launchers are unregistered before super.onDestroy, so neither one delivers a result
        // after the fragment is destroyed.
        dateFilterLauncher.unregister()
        expenseDetailLauncher.unregister()
        super.onDestroy()
    }

    override fun onItemClick(item: ExpenseOverViewItem.Expense) {
        // This callback opens the row's attachment. Opening the detail screen is handled
        // separately by the setOnItemClickListener lambda in onViewReady.
        AppUtils.openAttachment(requireActivity(), item.attachment)
    }

    companion object
}
