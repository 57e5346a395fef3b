/*
 * A filter dialog for choosing companies, branches and vehicles, whose selections travel as id
 * strings, through one list that switches adapters by radio button. All wiring happens in init,
 * and the search box filters the visible adapter while an empty view tracks the results. Apply
 * records the applied ids, notifies the listener and dismisses. Closing otherwise reports state
 * only after a successful apply, then restores the recorded ids so unapplied picks are discarded.
 */
package app.filter

import android.view.LayoutInflater
import android.view.View
import android.widget.RadioGroup
import androidx.appcompat.widget.SearchView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import app.layout.binding.VehicleFilterBinding
import app.base.BaseFilterDialog
import app.adapters.CategoryListAdapterHost
import com.welratec.trakzeelocal.R
import app.utils.AppUtils

/**
 * When the listener is null, apply checks the ids and then does nothing more.
 */
class VehicleFilterDialog(
    context: FragmentActivity,
    private val listener: OnFilterApplyListener?
) : BaseFilterDialog(context), RadioGroup.OnCheckedChangeListener,
    CategoryListAdapterHost.SelectionListener {

    /**
     * This is declared above init, so it is inflated before init runs setContentView with it.
     */
    val binding = VehicleFilterBinding.inflate(LayoutInflater.from(context))

    /**
     * Only a successful apply sets this to true, and nothing in this class sets it back. It gates
     * the state report in saveAndClose.
     */
    private var filterChanged = false

    init {
        setContentView(binding.root)

        setupToolbar()
        setupRecyclerView()
        setupSearch()

        binding.radioGroup.setOnCheckedChangeListener(this)
        vehicleAdapter.setSelectionListener(this)

        refreshSelections()
        // Checking rbVehicle after the radio listener is registered fires onCheckedChanged, which
        // attaches the vehicle adapter.
        binding.rbVehicle.isChecked = true

        setOnDataChangeListener {
            binding.tvObject.text = activity.getString(R.string.`object`) + " ( ${vehicleAdapter.getSelectedCount()} )"
        }
    }

    private fun setupToolbar() {
        with(binding.toolbarInclude.toolbar) {
            title = activity.getString(R.string.filter)
            inflateMenu(R.menu.menu_filter_apply)
            // The lambda returns false after handling the apply item.
            setOnMenuItemClickListener { item -> if (item.itemId == R.id.menu_apply) applySelection() ; false }
            setNavigationOnClickListener { saveAndClose() }
        }
    }

    private fun setupRecyclerView() {
        binding.recyclerView.layoutManager = LinearLayoutManager(activity)
    }

    private fun setupSearch() {
        val searchView: SearchView = binding.searchView
        setupSearchView(searchView)

        binding.searchView.setOnQueryTextListener(
            VehicleFilter2(this)
        )
    }

    /**
     * An empty selectedIds string means nothing is selected. The checks go company, branch, then
     * vehicle, and the first empty one shows its prompt and stops.
     */
    private fun applySelection() {
        val selectedCompanyId = companyAdapter.selectedIds
        val selectedBranchId  = branchAdapter.selectedIds
        val selectedVehicleId = vehicleAdapter.selectedIds

        if (selectedCompanyId == "") {
            AppUtils.showMessage(context, context.getString(R.string.please_select_company))
            return
        }
        if (selectedBranchId == "") {
            AppUtils.showMessage(context, context.getString(R.string.please_select_branch))
            return
        }
        if (selectedVehicleId == "") {
            AppUtils.showMessage(context, context.getString(R.string.please_select_vehicle))
            return
        }

        listener?.let {
            setDefaultFilter(false)
            filterChanged = true

            // The applied ids are recorded before notifying, because saveAndClose restores from
            // these getters.
            setAppliedCompanyId(selectedCompanyId)
            setAppliedBranchId(selectedBranchId)
            setAppliedVehicleId(selectedVehicleId)

            selectCompany(selectedCompanyId)
            selectBranch(selectedBranchId)
            selectVehicle(selectedVehicleId)

            it.onFiltersApplied(
                selectedCompanyId,
                selectedBranchId,
                selectedVehicleId
            )
            refreshSelections()
            AppUtils.hideKeyboard(context, binding.searchView)
            if (isShowing) dismiss()
        }
    }

    /**
     * A state report is sent only if an apply has succeeded. Its value is true only when the
     * filter is default and not locked. Selections are then reset to the applied ids.
     */
    private fun saveAndClose() {
        if (filterChanged) {
            filterStateListener.onStateChanged(isDefaultFilter() && !AppUtils.isFilterLocked())
        }
        AppUtils.hideKeyboard(context, binding.searchView)
        // Restore the last applied selection
        selectCompany(getAppliedCompanyId())
        selectVehicle(getAppliedVehicleId())
        selectBranch(getAppliedBranchId())
        refreshSelections()
        if (isShowing) dismiss()
    }

    /**
     * Vehicle picks are pushed to selectVehicle as soon as they change. They stay in effect only
     * if applied, since closing restores the applied ids.
     */
    override fun onSelectionChanged() {
        selectVehicle(vehicleAdapter.selectedIds)
        binding.tvObject.text = activity.getString(R.string.`object`) + " ( ${vehicleAdapter.getSelectedCount()} )"
    }

    /**
     * Every dismiss, from apply or from closing, also clears the search text without submitting
     * and hides the keyboard.
     */
    override fun dismiss() {
        super.dismiss()
        binding.searchView.setQuery("", false)
        binding.searchView.clearFocus()
        AppUtils.hideKeyboard(context, binding.searchView)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        saveAndClose()
    }

    override fun onCheckedChanged(radioGroup: RadioGroup, checkedId: Int) {
        binding.searchView.setQuery("", false)
        binding.searchView.clearFocus()
        AppUtils.hideKeyboard(context, binding.searchView)
        // The empty view is hidden when switching tabs until a new filter result shows it again.
        binding.emptyInclude.emptyView.visibility = View.INVISIBLE

        when (radioGroup.checkedRadioButtonId) {
            R.id.rbCompany -> {
                companyAdapter.clearFilter()
                binding.recyclerView.adapter = companyAdapter
                // The list scrolls only when exactly one item is selected. For example, one
                // company at position 4 scrolls to row 4, while two or more selected leaves the
                // list where it is.
                if (companyAdapter.getSelectedCount() == 1) binding.recyclerView.smoothScrollToPosition(companyAdapter.getSelectedPosition())
            }

            R.id.rbBranch -> {
                branchAdapter.clearFilter()
                binding.recyclerView.adapter = branchAdapter
                if (branchAdapter.getSelectedCount() == 1) binding.recyclerView.smoothScrollToPosition(branchAdapter.getSelectedPosition())
            }

            R.id.rbVehicle -> {
                vehicleAdapter.clearFilter()
                binding.recyclerView.adapter = vehicleAdapter
                if (vehicleAdapter.getSelectedCount() == 1) binding.recyclerView.smoothScrollToPosition(vehicleAdapter.getSelectedPosition())
            }
        }
    }

    interface OnFilterApplyListener {
        fun onFiltersApplied(selectedCompanyId: String, selectedBranchId: String, selectedVehicleId: String)
    }

    private class VehicleFilter2(private val dialog: VehicleFilterDialog) : SearchView.OnQueryTextListener {
        override fun onQueryTextSubmit(query: String): Boolean {
            AppUtils.hideKeyboard(dialog.context, dialog.binding.searchView)
            return true
        }

        override fun onQueryTextChange(newText: String): Boolean {
            val checkedRadioButtonId = dialog.binding.radioGroup.checkedRadioButtonId
            // There is no else branch, so a checked id other than the three buttons starts no
            // filtering.
            when (checkedRadioButtonId) {
                R.id.rbCompany -> dialog.companyAdapter.filter.filter(newText, EmptyViewFilterListener(dialog))
                R.id.rbBranch  -> dialog.branchAdapter.filter.filter(newText, EmptyViewFilterListener(dialog))
                R.id.rbVehicle -> dialog.vehicleAdapter.filter.filter(newText, EmptyViewFilterListener(dialog))
            }
            return true
        }
    }

    /**
     * The empty view shows when a filter yields zero rows and is hidden otherwise.
     */
    private class EmptyViewFilterListener(private val dialog: VehicleFilterDialog) : android.widget.Filter.FilterListener {
        override fun onFilterComplete(count: Int) {
            dialog.binding.emptyInclude.emptyView.visibility =
                if (count == 0) View.VISIBLE else View.GONE
        }
    }
}
