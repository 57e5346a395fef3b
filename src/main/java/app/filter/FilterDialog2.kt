/*
 * Runs the company, branch and vehicle filter for reports on top of BaseFilterDialog, which holds
 * the three adapters and the applied ids. Tabs in the radio group choose the adapter that the
 * single RecyclerView and search box show. Changes first land in the adapters' selections.
 * applyFilter checks them and copies them into the applied ids before calling the listener, while
 * cancelFilter copies the applied ids back into the selections. setFilters lets a host seed both
 * states before showing the dialog.
 */
package app.filter

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Filter
import android.widget.Toast
import androidx.appcompat.widget.SearchView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import app.adapters.CategoryListAdapterHost
import app.base.BaseFilterDialog
import app.layout.binding.FilterBinding
import com.welratec.trakzeelocal.R

/**
 * The reports' company / branch / vehicle filter. Apply needs at least one of each and hands the
 * comma-joined ids to the listener; back or the navigation icon drops unapplied changes.
 */
class FilterDialog2(
    activity: FragmentActivity,
    private val listener: FilterListener?,
    reportId: Int = 0,
) : BaseFilterDialog(activity) {

    /** Told the applied ids; screens implement one of these names (each defaults to the next). */
    interface FilterListener {
        /**
         * The dialog calls only onFilterApplied, and each default hands on to the next name,
         * ending in applyFilters, which does nothing. A host that overrides any one name is
         * reached through the chain; if it overrides two, only the earlier one runs unless that
         * one calls the later.
         */
        fun onFilterApplied(companyIds: String, branchIds: String, vehicleIds: String) =
            onFilterChanged(companyIds, branchIds, vehicleIds)

        fun onFilterChanged(companyIds: String, branchIds: String, vehicleIds: String) =
            onFilterApply(companyIds, branchIds, vehicleIds)

        fun onFilterApply(companyIds: String, branchIds: String, vehicleIds: String) =
            applyFilter(companyIds, branchIds, vehicleIds)

        fun applyFilter(companyIds: String, branchIds: String, vehicleIds: String) =
            applyFilters(companyIds, branchIds, vehicleIds)

        fun applyFilters(companyIds: String, branchIds: String, vehicleIds: String) {}
    }

    private lateinit var binding: FilterBinding

    init {
        // Stores the report id in the base dialog's reportId property.
        this.reportId = reportId
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = FilterBinding.inflate(LayoutInflater.from(context))
        setContentView(binding.root)
        setupSearchView(binding.searchView)
        binding.toolbarLayout.toolbar.title = context.getString(R.string.report_filter_title)
        binding.toolbarLayout.toolbar.inflateMenu(R.menu.menu_filter_apply)
        binding.toolbarLayout.toolbar.setOnMenuItemClickListener {
            if (it.itemId == R.id.menu_apply) applyFilter()
            true
        }
        binding.toolbarLayout.toolbar.setNavigationOnClickListener { cancelFilter() }
        // This dialog has no fourth list, so the type tab is hidden.
        binding.typeRadio.visibility = View.GONE
        binding.recyclerView.layoutManager = LinearLayoutManager(context)
        binding.radioGroup.setOnCheckedChangeListener { _, _ -> showList() }
        binding.searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean = true

            override fun onQueryTextChange(query: String): Boolean {
                // Filters the current tab's adapter; a result count of 0 shows the empty view.
                currentAdapter().filter.filter(query, Filter.FilterListener { count ->
                    binding.emptyLayout.emptyView.visibility = if (count == 0) View.VISIBLE else View.GONE
                })
                return true
            }
        })
        setOnDataChangeListener { updateLabels() }
        refreshSelections()
        // Checked after the tab listener is installed, so showList puts the company list in place.
        binding.companyRadio.isChecked = true
    }

    /** Sets both the applied and the selected ids, e.g. to show a host's earlier choice. */
    fun setFilters(companyIds: String, branchIds: String, vehicleIds: String) {
        // Applied ids are set before the selections, so cancelling right after this keeps the
        // seeded values.
        setAppliedCompanyId(companyIds)
        setAppliedBranchId(branchIds)
        setAppliedVehicleId(vehicleIds)
        selectCompany(companyIds)
        selectBranch(branchIds)
        selectVehicle(vehicleIds)
    }

    private fun currentAdapter(): CategoryListAdapterHost = when (binding.radioGroup.checkedRadioButtonId) {
        R.id.branchRadio -> branchAdapter
        R.id.objectRadio -> vehicleAdapter
        else -> companyAdapter
    }

    private fun showList() {
        binding.searchView.setQuery("", false)
        binding.searchView.clearFocus()
        binding.emptyLayout.emptyView.visibility = View.GONE
        val adapter = currentAdapter()
        // Only the adapter being shown has its filter cleared, so all of its rows reappear now
        // that the search box is empty.
        adapter.clearFilter()
        binding.recyclerView.adapter = adapter
    }

    private fun updateLabels() {
        if (!::binding.isInitialized) return
        binding.companyRadio.text = context.getString(R.string.report_filter_company, companyAdapter.getSelectedCount())
        binding.branchRadio.text = context.getString(R.string.report_filter_branch, branchAdapter.getSelectedCount())
        binding.objectRadio.text = context.getString(R.string.report_filter_object, vehicleAdapter.getSelectedCount())
    }

    private fun applyFilter() {
        val companyIds = companyAdapter.selectedIds
        val branchIds = branchAdapter.selectedIds
        val vehicleIds = vehicleAdapter.selectedIds
        // The first empty list decides the message: with a company and a branch set but no
        // vehicle, the vehicle toast shows.
        val message = when {
            companyIds.isEmpty() -> R.string.report_filter_select_company
            branchIds.isEmpty() -> R.string.report_filter_select_branch
            vehicleIds.isEmpty() -> R.string.report_filter_select_vehicle
            else -> null
        }
        if (message != null) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
            return
        }
        setDefaultFilter(false)
        // Reuses setFilters, so both the applied ids and the selections equal what the listener
        // receives.
        setFilters(companyIds, branchIds, vehicleIds)
        listener?.onFilterApplied(companyIds, branchIds, vehicleIds)
        if (isShowing) dismiss()
    }

    private fun cancelFilter() {
        // Selections return to the applied ids before refreshSelections redraws the lists.
        selectCompany(getAppliedCompanyId())
        selectBranch(getAppliedBranchId())
        selectVehicle(getAppliedVehicleId())
        refreshSelections()
        if (isShowing) dismiss()
    }

    @Deprecated("Deprecated in Java")
    /** Name a caller uses: prepares the lists before the dialog is first shown. */
    fun initialize() = refreshSelections()

    /**
     * Back drops unapplied changes the same way as the navigation icon.
     */
    override fun onBackPressed() {
        cancelFilter()
    }
}
