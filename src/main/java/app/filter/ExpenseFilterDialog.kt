/*
 * A filter dialog that lets the user pick company, branch, vehicle, expense category, expense type
 * and sub type, showing one list at a time in a shared RecyclerView chosen by a radio group.
 * Switching tabs swaps the adapter and clears the search, while search text filters the company,
 * branch or vehicle list and shows a no-data view when nothing matches. Checking a category
 * rebuilds the expense types from categoryItems, which the view model loads. Checking an expense
 * type rebuilds the sub types. Apply checks the choices in a fixed order, stores the applied ids,
 * notifies the listener and dismisses, while back or navigation re-select the last applied ids
 * before dismissing.
 */
package app.filter

import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.Filter
import android.widget.RadioGroup
import android.widget.Toast
import androidx.appcompat.widget.SearchView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import adapters.DefaultItemFilterAdapter
import adapters.FilterAdapter
import adapters.FilterListAdapter
import app.base.BaseFilterDialog
import app.layout.binding.ExpenseFilterBinding
import com.welratec.trakzeelocal.R
import app.expense.ExpenseDetailViewModel
import app.adapters.CategoryListAdapterHost
import app.map.Resource
import welratec.trakzee.models.DefaultItem
import welratec.trakzee.models.ExpenseCategoryTypeItem
import app.utils.AppUtils
import app.utils.NetworkUtils
import app.vehicle.VehicleInfo2

class ExpenseFilterDialog(
    context: FragmentActivity,
    private val listener: OnFilterApplyListener?
) : BaseFilterDialog(context), RadioGroup.OnCheckedChangeListener, TextWatcher,
    CategoryListAdapterHost.SelectionListener,
    FilterListAdapter.OnChildCheckListener, FilterAdapter.ChildCheckListener {
    /**
     * Inflated with the dialog's context, and installed as the content view first thing in init.
     */
    val binding = ExpenseFilterBinding.inflate(LayoutInflater.from(context))
    private val categoryAdapter = FilterListAdapter(activity)
    val expenseTypeAdapter = FilterAdapter(activity)
    val subTypeAdapter = DefaultItemFilterAdapter(activity)
    /**
     * Holds the two fixed category entries built in init, whose ids are the values onChildChecked
     * switches on.
     */
    private val filterTypes = arrayListOf<VehicleInfo2>()
    private val viewModel: ExpenseDetailViewModel =
        ViewModelProvider(context).get(ExpenseDetailViewModel::class.java)
    /**
     * Replaced as a whole by onCategoryResult and read by position in onChildChecked.
     */
    var categoryItems = arrayListOf<ExpenseCategoryTypeItem>()
    private val selectedCategoriesList = arrayListOf<ExpenseCategoryTypeItem>()
    /**
     * Kept as one instance so that repeated observe calls with the same owner, made each time the
     * category tab is chosen, do not register a second callback.
     */
    private val categoryObserver = Observer<Resource<*>> { result -> onCategoryResult(result) }

    init {
        setContentView(binding.root)

        setupSearchView(binding.searchView)
        // Registered before rbCompany is checked further down, so that check goes through
        // onCheckedChanged and installs the company adapter.
        binding.rgFilter.setOnCheckedChangeListener(this)

        binding.rvFilter.layoutManager = LinearLayoutManager(activity)
        binding.searchView.setOnQueryTextListener(SearchQueryListener())
        companyAdapter.setSingleChoice(true)
        branchAdapter.setSingleChoice(true)
        vehicleAdapter.setSelectionListener(this@ExpenseFilterDialog)
        categoryAdapter.setOnChildCheckListener(this)
        expenseTypeAdapter.setChildCheckListener(this)

        filterTypes.add(VehicleInfo2("Variable", 4470))
        filterTypes.add(VehicleInfo2("Fix", 4471))
        categoryAdapter.setItems(filterTypes)
        // Both expense lists start with nothing checked.
        expenseTypeAdapter.clearSelection()
        subTypeAdapter.clearSelection()
        binding.toolbarLayout.toolbar.setTitle(activity.getString(R.string.filter))
        binding.toolbarLayout.toolbar.inflateMenu(R.menu.menu_filter_apply)
        // Returning false means the menu click is not reported as consumed.
        binding.toolbarLayout.toolbar.setOnMenuItemClickListener {
            if (it.itemId == R.id.menu_apply) {
                applyFilter()
            }
            false
        }
        binding.toolbarLayout.toolbar.setNavigationOnClickListener {
            restoreAndDismiss()

        }
        refreshSelections()
        binding.rbCompany.isChecked = true
        // Header counts are recomputed whenever the base dialog reports a data change.
        setOnDataChangeListener { updateHeaderLabels() }
    }

    /**
     * Validation stops at the first empty id, in this order: company, branch, category, vehicle
     * (only while its tab is visible), expense type. For example, company "3" with branch "" shows
     * the branch message and applies nothing. Sub type alone is optional and becomes "0".
     */
    private fun applyFilter() {
        var companyId = companyAdapter.selectedIds
        var vehicleId = vehicleAdapter.selectedIds
        var branchId = branchAdapter.selectedIds
        var categoryType = categoryAdapter.selectedIds
        var expenseType = expenseTypeAdapter.getSelectedIds()
        var subType = subTypeAdapter.getSelectedIds()

        if (companyId == "") {
            AppUtils.showMessage(context, context.getString(R.string.please_select_company))
            return
        } else if (branchId == "") {
            AppUtils.showMessage(context, context.getString(R.string.please_select_branch))
            return
        } else if (categoryType == "") {
            AppUtils.showMessage(
                context, context.getString(R.string.please_select_expense_category)
            )
            return
        } else if (binding.rbVehicle.visibility == View.VISIBLE && vehicleId == "") {
            AppUtils.showMessage(context, context.getString(R.string.please_select_vehicle))
            return
        } else if (expenseType == "") {
            AppUtils.showMessage(context, context.getString(R.string.please_select_expense_type))
            return
        } else if (subType == "") {
            subType = "0"
        }

        // Without a network nothing is stored and the dialog stays open behind the toast.
        if (NetworkUtils.isNetworkAvailable(context)) {
            // With no listener the applied ids are not saved, but the dialog still dismisses and
            // refreshes.
            if (listener != null) {
                setDefaultFilter(false)
                setAppliedCompanyId(companyId)
                setAppliedBranchId(branchId)
                setAppliedVehicleId(vehicleId)
                selectCompany(companyId)
                selectBranch(branchId)
                selectVehicle(vehicleId)
                listener.onApplyFilter(companyId, branchId, vehicleId, categoryType, expenseType, subType)
            }
            AppUtils.hideKeyboard(context, binding.searchView)

            if (isShowing) {
                dismiss()
            }
            refreshSelections()
        } else {
            Toast.makeText(
                context,
                context.getString(R.string.no_internet),
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    /**
     * Reports whether the default, unlocked filter is in effect, then re-selects the last applied
     * ids, so choices made since the last apply are dropped.
     */
    private fun restoreAndDismiss() {
        filterStateListener.onStateChanged(isDefaultFilter() && !AppUtils.isFilterLocked())
        AppUtils.hideKeyboard(context, binding.searchView)
        selectCompany(getAppliedCompanyId())
        selectVehicle(getAppliedVehicleId())
        selectBranch(getAppliedBranchId())
        refreshSelections()
        if (isShowing) {
            dismiss()
        }
    }

    /**
     * Hides the progress that the category tab showed. On success the list replaces categoryItems.
     * On error it is only logged, and the previous items stay.
     */
    private fun onCategoryResult(result: Resource<*>) {
        setProgressVisible(false)
        when (result) {
            is Resource.Success -> {
                val data = result.data as ArrayList<ExpenseCategoryTypeItem>
                categoryItems = data
            }

            is Resource.Error -> {
                Log.e("TAG", "OnChildCheckExpenseCategoryChange: " + result.exception.message)
            }

            else -> {}
        }

    }

    /**
     * Produces labels such as "Company ( 2 )" from each adapter's selected count.
     */
    private fun updateHeaderLabels() {
        binding.rbCompany.text = activity.getString(R.string.company) + " ( " + companyAdapter.getSelectedCount() + " )"
        binding.rbVehicle.text = activity.getString(R.string.`object`) + " ( " + vehicleAdapter.getSelectedCount() + " )"
        binding.rbBranch.text = activity.getString(R.string.branch) + " ( " + branchAdapter.getSelectedCount() + " )"
    }

    override fun afterTextChanged(s: Editable) {
    }

    /**
     * Every category check empties the expense-type list and refills it from the chosen category's
     * subType. For example, type 4470 adds categoryItems[0].subType. The rebuild runs the same way
     * whether isChecked is true or false.
     */
    override fun onChildChecked(isChecked: Boolean, type: Int, searchId: Int) {
        expenseTypeAdapter.clearSelection()
        expenseTypeAdapter.clearItems()
        Log.e("TAG", "onChildCheckExpenseCategoryChange: $type")

        // 4470 and 4471 are the ids of the "Variable" and "Fix" entries
        when (type) {
            4471 -> {
                selectedCategoriesList.clear()
                // Relies on onCategoryResult having filled categoryItems with at least two
                // entries, Variable at index 0 and Fix at index 1. Nothing is added if the
                // category tab has not loaded yet.
                categoryItems.getOrNull(1)?.let { selectedCategoriesList.add(it) }
            }

            4470 -> {
                selectedCategoriesList.clear()
                categoryItems.getOrNull(0)?.let { selectedCategoriesList.add(it) }
            }

            else -> {
                // Any other id leaves selectedCategoriesList empty, so the loop below adds no
                // expense types.
                selectedCategoriesList.clear()
                expenseTypeAdapter.clearSelection()
                subTypeAdapter.clearSelection()
                expenseTypeAdapter.clearSelection()
            }
        }
        // The list holds at most one category here.
        for (category in selectedCategoriesList) {
            expenseTypeAdapter.addItems(category.subType)
        }

    }

     override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
    }

    /**
     * Routes the text the same way as SearchQueryListener: any tab other than company or branch
     * filters the vehicle adapter.
     */
    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        when (binding.rgFilter.checkedRadioButtonId) {
            R.id.rbCompany -> companyAdapter.filter.filter(s, FilterResultListener())
            R.id.rbBranch -> branchAdapter.filter.filter(s, FilterResultListener())
            R.id.rbVehicle -> vehicleAdapter.filter.filter(s, FilterResultListener())
            else -> vehicleAdapter.filter.filter(s, FilterResultListener())
        }
    }

    /**
     * Only the vehicle label changes here, because only vehicleAdapter was given this dialog as
     * its selection listener.
     */
    override fun onSelectionChanged() {
        binding.rbVehicle.text = activity.getString(R.string.`object`) + " ( " + vehicleAdapter.getSelectedCount() + " )"
    }

    override fun onBackPressed() {
        super.onBackPressed()
        restoreAndDismiss()
    }

    /**
     * Clearing the query here makes the next opening start unfiltered. applyFilter and
     * restoreAndDismiss reach this only while the dialog is showing.
     */
    override fun dismiss() {
        super.dismiss()
        binding.searchView.setQuery("", false)
        binding.searchView.clearFocus()
        AppUtils.hideKeyboard(context, binding.searchView)
    }
    /**
     * type is used as a position in expenseTypeAdapter's items, not as an id, and that item is
     * cast to DefaultItem. For example, type 2 fills the sub types from the third item's subType.
     * A null subType leaves the sub-type list empty.
     */
    override fun onChildCheckChanged(isChecked: Boolean, type: Int, searchId: Int) {
        Log.e("TAG", "onExpenseTypeChange: id1-->" + searchId)
        subTypeAdapter.clearItems()

        val subType = (expenseTypeAdapter.getItems()[type] as DefaultItem).subType
        if (subType != null) {
            subTypeAdapter.addItems(subType)
            Log.e("TAG", "onExpenseTypeChange: id2-->" + (expenseTypeAdapter.getItems()[type] as DefaultItem).id)
        }


    }

    /**
     * Each tab switch clears the search and hides the no-data view before swapping the adapter.
     * For company and vehicle, a single selection is scrolled into view.
     */
    override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {

        binding.searchView.setQuery("", false)
        binding.searchView.clearFocus()
        AppUtils.hideKeyboard(context, binding.searchView)
        binding.noDataLayout.noDataView.visibility = View.INVISIBLE
        if (group.checkedRadioButtonId == R.id.rbCompany) {
            companyAdapter.clearFilter()
            binding.rvFilter.adapter = companyAdapter
            if (companyAdapter.getSelectedCount() == 1) {
                binding.rvFilter.smoothScrollToPosition(companyAdapter.getSelectedPosition())
            }
        } else if (group.checkedRadioButtonId == R.id.rbBranch) {
            branchAdapter.clearFilter()
            binding.rvFilter.adapter = branchAdapter
        } else if (group.checkedRadioButtonId == R.id.rbVehicle) {
            vehicleAdapter.clearFilter()
            binding.rvFilter.adapter = vehicleAdapter
            if (vehicleAdapter.getSelectedCount() == 1) {
                binding.rvFilter.smoothScrollToPosition(vehicleAdapter.getSelectedPosition())
            }
        } else if (group.checkedRadioButtonId == R.id.rbExpenseCategory) {
            categoryAdapter.applyFilter()
            binding.rvFilter.adapter = categoryAdapter
            if (categoryAdapter.countSelected == 1) {
                binding.rvFilter.smoothScrollToPosition(categoryAdapter.indexOfFirstChecked())
            }
            // Loads using the applied company id, not the one currently checked in the company
            // tab. The progress shown next stays visible until onCategoryResult.
            viewModel.loadExpenseTypes(getAppliedCompanyId().toInt())
            setProgressVisible(true)
            viewModel.expenseCategoryTypes.observe(activity, categoryObserver)
        } else if (group.checkedRadioButtonId == R.id.rbExpenseType) {
            expenseTypeAdapter.resetFilter()
            binding.rvFilter.adapter = expenseTypeAdapter
            if (categoryAdapter.countSelected == 1) {
                binding.rvFilter.smoothScrollToPosition(expenseTypeAdapter.getFirstCheckedPosition())
            }
        } else if (group.checkedRadioButtonId == R.id.rbSubType) {
            subTypeAdapter.applyFilter()
            binding.rvFilter.adapter = subTypeAdapter
            if (categoryAdapter.countSelected == 1) {
                binding.rvFilter.smoothScrollToPosition(subTypeAdapter.findFirstCheckedIndex())
            }
        }

    }

    /**
     * Submitting only hides the keyboard. Each text change filters the list of the current tab.
     */
    private inner class SearchQueryListener : SearchView.OnQueryTextListener {
        override fun onQueryTextSubmit(query: String): Boolean {
            AppUtils.hideKeyboard(activity, binding.searchView)
            return true
        }

        override fun onQueryTextChange(newText: String): Boolean {
            when (binding.rgFilter.checkedRadioButtonId) {
                R.id.rbCompany -> companyAdapter.filter.filter(newText, FilterResultListener())
                R.id.rbBranch -> branchAdapter.filter.filter(newText, FilterResultListener())
                R.id.rbVehicle -> vehicleAdapter.filter.filter(newText, FilterResultListener())
                else -> vehicleAdapter.filter.filter(newText, FilterResultListener())
            }
            return true
        }
    }

    /**
     * A count of 0 shows the no-data view, and any other count removes it with GONE.
     */
    private inner class FilterResultListener : Filter.FilterListener {
        override fun onFilterComplete(count: Int) {
            binding.noDataLayout.noDataView.visibility = if (count == 0) View.VISIBLE else View.GONE
        }
    }

    /**
     * All ids arrive as strings, with subType set to "0" when none was chosen.
     */
    interface OnFilterApplyListener {
        fun onApplyFilter(companyId: String, branchId: String, vehicleId: String, categoryType: String, expenseType: String, subType: String)
    }
}
