/*
 * A dialog for choosing company, branch, vehicle and vehicle-category filters. A radio group
 * decides which adapter the single RecyclerView shows, and the search view filters only that
 * active list. Applying checks that the required selections exist and that the network is up, then
 * saves the ids, notifies the listener and dismisses. Cancelling puts back the last applied
 * category and the saved company and branch, then dismisses. The selectedCategory field is shared
 * by both paths and holds the category that was last applied.
 */
package app.filter

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Filter
import android.widget.RadioGroup
import android.widget.Toast
import androidx.appcompat.widget.SearchView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import app.base.BaseFilterDialog
import app.layout.binding.DialogFilterBinding
import app.utils.AppUtils
import app.utils.NetworkUtils
import app.vehicle.VehicleInfo2
import com.welratec.trakzeelocal.R
import adapters.CheckableFilterAdapter

class FilterDialog3(
    context: FragmentActivity,
    private val listener: OnFilterApplyListener?
) : BaseFilterDialog(context), RadioGroup.OnCheckedChangeListener {

    /**
     * Set in onCreate, so every method that touches views must run after onCreate.
     */
    private lateinit var binding: DialogFilterBinding
    private lateinit var vehicleCategoryAdapter: CheckableFilterAdapter

    /**
     * A fixed list of three categories with ids 0, 1 and 2, handed to the category adapter.
     */
    private val categories = ArrayList<VehicleInfo2>()

    /**
     * The category id from the last successful apply; cancelFilter resets the category adapter to
     * it.
     */
    private var selectedCategory = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val inflater = LayoutInflater.from(context)
        binding = DialogFilterBinding.inflate(inflater)
        setupViews()
    }

    private fun setupViews() {
        setContentView(binding.root)

        setupSearchView(binding.searchView)

        binding.radioGroup.setOnCheckedChangeListener(this)
        binding.recyclerView.layoutManager = LinearLayoutManager(activity())
        binding.searchView.setOnQueryTextListener(QueryListener())

        vehicleCategoryAdapter = CheckableFilterAdapter(activity())
        // The id is what reaches the listener: choosing "Movable" makes selectedIds parse to 1,
        // and applyFilter passes category 1.
        categories.add(VehicleInfo2("All", 0))
        categories.add(VehicleInfo2("Movable", 1))
        categories.add(VehicleInfo2("Immovable", 2))
        vehicleCategoryAdapter.setFilterItems(categories)

        binding.toolbarLayout.toolbar.title = activity().getString(R.string.filter)
        binding.toolbarLayout.toolbar.inflateMenu(R.menu.menu_filter_apply)
        binding.toolbarLayout.toolbar.setOnMenuItemClickListener { item ->
            if (item.itemId == R.id.menu_apply) {
                applyFilter()
            }
            // Returning false leaves the menu click unconsumed even after applying.
            return@setOnMenuItemClickListener false
        }
        binding.toolbarLayout.toolbar.setNavigationOnClickListener {
            cancelFilter()
        }

        // Selections are refreshed before the initial category id is read from the adapter.
        refreshSelections()
        selectedCategory = vehicleCategoryAdapter.selectedIds.toInt()
        // The listener is already attached, so checking this button runs onCheckedChanged and
        // shows the company list on first open.
        binding.companyRadio.isChecked = true
        // Labels are rebuilt on each show, so the counts match the current selections, e.g.
        // "Company ( 2 )".
        setOnShownListener { updateTabLabels() }
    }

    private fun updateTabLabels() {
        binding.companyRadio.text = activity().getString(R.string.company) + " ( " + companyAdapter().selectedCount() + " )"
        binding.branchRadio.text = activity().getString(R.string.branch) + " ( " + branchAdapter().selectedCount() + " )"
        binding.vehicleRadio.text = activity().getString(R.string.`object`) + " ( " + vehicleAdapter().selectedCount() + " )"
        binding.vehicleCategoryRadio.text = activity().getString(R.string.vehicle_category)
    }

    override fun dismiss() {
        super.dismiss()
        // Clearing the query here means the next show does not open with a stale search.
        binding.searchView.setQuery("", false)
        binding.searchView.clearFocus()
        AppUtils.hideKeyboard(context, binding.searchView)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // cancelFilter dismisses only while isShowing, so calling it after the base handling does
        // not dismiss again.
        cancelFilter()
    }

    private fun applyFilter() {
        val companyId = companyAdapter().selectedId()
        val category = vehicleCategoryAdapter.getSelectedIds().toInt()
        val branchId = branchAdapter().selectedId()
        val vehicleId = vehicleAdapter().selectedId()
        var errorMessage: String? = null
        // Only the first failing check sets a message: if both company and branch are empty, just
        // the company message is shown.
        when {
            companyId == "" -> errorMessage = context.getString(R.string.please_select_company)
            branchId == "" -> errorMessage = context.getString(R.string.please_select_branch)
            // A vehicle is only required while the vehicle tab is shown
            binding.vehicleRadio.visibility == View.VISIBLE && vehicleId == "" -> errorMessage = context.getString(R.string.please_select_vehicle)
            else -> if (NetworkUtils.isNetworkAvailable(context)) {
                // With no listener, nothing is saved and the dialog stays open.
                if (listener != null) {
                    setLoading(false)
                    setSavedCompanyId(companyId)
                    setSavedBranchId(branchId)
                    setSavedCompany(companyId)
                    setSavedBranch(branchId)
                    // This is the only place selectedCategory changes, so a later cancel restores
                    // this value.
                    selectedCategory = category
                    setSavedVehicleId(vehicleId)
                    listener.onFilterApply(companyId, branchId, vehicleId, category)
                    AppUtils.hideKeyboard(context, binding.searchView)
                    if (isShowing)
                        dismiss()
                    refreshSelections()
                }
            } else {
                Toast.makeText(context, context.getString(R.string.no_internet), Toast.LENGTH_SHORT).show()
            }
        }
        // The message is set only by validation failures; the no-network case shows its own toast,
        // and success leaves this null.
        errorMessage?.let { AppUtils.showToast(context, it) }
    }

    // Restores the selections that were last applied
    private fun cancelFilter() {
        // Recomputes whether apply is allowed, and keeps it off for demo accounts.
        applyButton().isEnabled = isSelectionAllowed() && !AppUtils.isDemoAccount()
        vehicleCategoryAdapter.selectedIdAndRefresh = selectedCategory
        setSavedCompany(savedCompany())
        setSavedBranch(savedBranch())
        refreshSelections()
        AppUtils.hideKeyboard(context, binding.searchView)

        if (isShowing)
            dismiss()
    }

    override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
        // Switching tabs clears the search so the newly shown list is not filtered by the previous
        // tab's text.
        binding.searchView.setQuery("", false)
        binding.searchView.clearFocus()
        AppUtils.hideKeyboard(context, binding.searchView)

        when (group?.checkedRadioButtonId) {
            R.id.rbCompany -> {
                companyAdapter().refresh()
                binding.recyclerView.adapter = companyAdapter()
                // The scroll is posted so it runs after the new adapter is attached, and only when
                // exactly one company is selected.
                binding.recyclerView.post {
                    if (companyAdapter().selectedCount() == 1) {
                        binding.recyclerView.smoothScrollToPosition(companyAdapter().selectedPosition())
                    }
                }
            }
            R.id.rbBranch -> {
                branchAdapter().refresh()
                binding.recyclerView.adapter = branchAdapter()
            }
            R.id.rbVehicle -> {
                vehicleAdapter().refresh()
                binding.recyclerView.adapter = vehicleAdapter()
            }
            R.id.rbVehicleCategory -> {
                vehicleCategoryAdapter.applyFilter()
                binding.recyclerView.adapter = vehicleCategoryAdapter
            }
        }

    }

    private inner class FilterCompleteListener : Filter.FilterListener {
        override fun onFilterComplete(count: Int) {
            // An empty filter result shows the no-data view; any match hides it.
            binding.noDataLayout.noDataView.visibility = if (count == 0) View.VISIBLE else View.GONE
        }
    }

    private inner class QueryListener : SearchView.OnQueryTextListener {
        override fun onQueryTextChange(query: String): Boolean {
            // Any checked id other than the three listed falls back to the category adapter.
            val filter = when (binding.radioGroup.checkedRadioButtonId) {
                R.id.rbCompany -> companyAdapter().filter
                R.id.rbBranch -> branchAdapter().filter
                R.id.rbVehicle -> vehicleAdapter().filter
                else -> vehicleCategoryAdapter.filter
            }
            filter.filter(query, FilterCompleteListener())
            // Returning true marks each change as handled.
            return true
        }

        override fun onQueryTextSubmit(query: String): Boolean {
            AppUtils.hideKeyboard(activity(), binding.searchView)
            return true
        }
    }
    
    interface OnFilterApplyListener {
        /**
         * category is one of the ids 0, 1 or 2 from the fixed category list.
         */
        fun onFilterApply(companyId: String?, branchId: String?, vehicleId: String?, category: Int)
    }
    
}
