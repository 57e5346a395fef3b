/*
 * Runs the vehicle cost report's filter: company, branch and vehicle lists kept by
 * BaseFilterDialog, plus a single-choice duration list held here. The radio tabs pick which
 * adapter the shared RecyclerView and search box use. appliedDuration is the only duration state
 * kept between openings; showDuration rebuilds the two duration rows from it on create and on
 * cancel. Apply checks the three id lists, keeps the chosen duration and tells the listener, and
 * cancel restores every list from the applied state.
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
 * The vehicle cost report's filter: company / branch / vehicle as in FilterDialog2, plus the
 * period the costs are summed over (weekly or monthly, one of them).
 */
class VehicleCostFilterDialog(
    activity: FragmentActivity,
    private val listener: FilterListener?,
) : BaseFilterDialog(activity) {

    interface FilterListener {
        fun onFilterApplied(companyIds: String, branchIds: String, vehicleIds: String, durationType: String)
    }

    private lateinit var binding: FilterBinding
    /**
     * Held here rather than in the base dialog, so its applied value lives in appliedDuration.
     */
    private val durationAdapter = CategoryListAdapterHost()
    /**
     * Starts as the monthly id string, so a first apply without touching the duration tab reports
     * monthly.
     */
    private var appliedDuration = activity.getString(R.string.monthly_id)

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
        binding.typeRadio.text = context.getString(R.string.duration)
        // Single choice keeps at most one of weekly and monthly checked.
        durationAdapter.setSingleChoice(true)
        // Set before the list is shown, so the duration tab opens with the applied period checked.
        showDuration(appliedDuration)
        binding.recyclerView.layoutManager = LinearLayoutManager(context)
        binding.radioGroup.setOnCheckedChangeListener { _, _ -> showList() }
        binding.searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean = true

            override fun onQueryTextChange(query: String): Boolean {
                currentAdapter().filter.filter(query, Filter.FilterListener { count ->
                    binding.emptyLayout.emptyView.visibility = if (count == 0) View.VISIBLE else View.GONE
                })
                return true
            }
        })
        setOnDataChangeListener { updateLabels() }
        refreshSelections()
        binding.companyRadio.isChecked = true
    }

    private fun showDuration(durationType: String) {
        val weekly = context.getString(R.string.weekly_id)
        val monthly = context.getString(R.string.monthly_id)
        // Monthly is checked for every value other than the weekly id, so any other string still
        // leaves exactly one row checked.
        durationAdapter.replaceItems(
            arrayListOf(
                CategoryListAdapterHost.Item(weekly, context.getString(R.string.weekly), durationType == weekly),
                CategoryListAdapterHost.Item(monthly, context.getString(R.string.monthly), durationType != weekly),
            )
        )
    }

    private fun currentAdapter(): CategoryListAdapterHost = when (binding.radioGroup.checkedRadioButtonId) {
        R.id.branchRadio -> branchAdapter
        R.id.objectRadio -> vehicleAdapter
        // The type tab, relabelled as duration above, shows the duration list; unlike in
        // FilterDialog2, the tab stays visible.
        R.id.typeRadio -> durationAdapter
        else -> companyAdapter
    }

    private fun showList() {
        binding.searchView.setQuery("", false)
        binding.searchView.clearFocus()
        binding.emptyLayout.emptyView.visibility = View.GONE
        val adapter = currentAdapter()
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
        // The duration is not checked here; only the company, branch and vehicle lists must be
        // non-empty, tested in that order.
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
        // With no duration row selected, the previous applied duration is kept instead of an empty
        // value being sent.
        appliedDuration = durationAdapter.selectedIds.ifEmpty { appliedDuration }
        setDefaultFilter(false)
        setAppliedCompanyId(companyIds)
        setAppliedBranchId(branchIds)
        setAppliedVehicleId(vehicleIds)
        // Applied ids are stored before the listener runs, so a later cancel restores what was
        // sent.
        listener?.onFilterApplied(companyIds, branchIds, vehicleIds, appliedDuration)
        if (isShowing) dismiss()
    }

    private fun cancelFilter() {
        selectCompany(getAppliedCompanyId())
        selectBranch(getAppliedBranchId())
        selectVehicle(getAppliedVehicleId())
        // Rebuilds the duration rows from appliedDuration, dropping a period that was picked but
        // not applied.
        showDuration(appliedDuration)
        refreshSelections()
        if (isShowing) dismiss()
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // Back behaves like the navigation icon.
        cancelFilter()
    }
}
