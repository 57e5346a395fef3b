/*
 * Shows a tracking filter dialog with company, branch, object and status tabs that share one list
 * and one search box. The radio group decides which adapter the list shows and which one the
 * search text filters. Apply requires company, branch and object picks, passes the ids through the
 * base dialog's persist and restore calls, and reports them with the status position to
 * SelectionListener. Leaving by navigation or back restores the saved ids and the last applied
 * status instead. selectedObject carries the applied status between these paths and can also be
 * set from outside.
 */
package app.filter

import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.widget.Filter
import android.widget.RadioGroup
import android.widget.Toast
import androidx.appcompat.widget.SearchView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import app.layout.binding.LiveFilterBinding
import adapters.TrackingStatusFilterAdapter
import com.welratec.trakzeelocal.R
import app.utils.AppUtils
import app.utils.NetworkUtils
import app.adapters.CategoryListAdapterHost
import app.base.BaseFilterDialog

/**
 * When selectionListener is null, an Apply made while online changes nothing and the dialog stays
 * open.
 */
class VehicleFilterDialog2(
    mContext: FragmentActivity,
    private val selectionListener: SelectionListener?
) : BaseFilterDialog(mContext, false), RadioGroup.OnCheckedChangeListener, CategoryListAdapterHost.SelectionListener {

    private val binding: LiveFilterBinding

    private var objectAdapter: TrackingStatusFilterAdapter
    /**
     * Holds the last applied status. It is changed on Apply or through setSelectedStatus, and read
     * back whenever the dialog reverts or its labels refresh.
     */
    private var selectedObject: String = ""

    init {
        binding = LiveFilterBinding.inflate(LayoutInflater.from(context))
        setContentView(binding.root)
        setupSearchView(binding.searchView)
        binding.toolbarInclude.toolbar.title = mContext.getString(R.string.filter)
        binding.toolbarInclude.toolbar.inflateMenu(R.menu.menu_filter_apply)
        binding.toolbarInclude.toolbar.setOnMenuItemClickListener { handleMenuItem(it) }
        binding.toolbarInclude.toolbar.setNavigationOnClickListener { handleNavigationClick(it) }
        binding.radioGroup.setOnCheckedChangeListener(this)
        binding.recyclerView.layoutManager = LinearLayoutManager(mContext)
        objectAdapter = TrackingStatusFilterAdapter(mContext)
        // A snapshot of the adapter's starting status, so backing out before any Apply restores
        // it.
        selectedObject = objectAdapter.getSelectedStatus()
        binding.searchView.setOnQueryTextListener(VehicleQueryListener())
        // Picking vehicles calls onSelectionChanged, which keeps the object count label up to date
        // while the user picks.
        vehicleAdapter.setCategoryListener(this)
        refreshDialogState()
        // This is checked after the listener is registered, so onCheckedChanged attaches the
        // company list when the dialog opens.
        binding.radioGroup.check(R.id.rbCompany)
        // The base dialog's reset callback recomputes all three counts and moves the status pick
        // back to selectedObject.
        setResetCallback { updateLabels() }
    }

    private fun handleMenuItem(item: MenuItem): Boolean {
        if (item.itemId == R.id.menu_apply) {
            applySelection()
        }
        return false
    }

    private fun handleNavigationClick(view: View) {
        commitSelection()
    }

    /**
     * Status is read but never validated. Company, branch and object must each be non-empty,
     * checked in that order, and the first failure shows a message and ends the call.
     */
    private fun applySelection() {
        val companyIds = companyAdapter.getSelectedIds()
        val branchIds = branchAdapter.selectedBranch
        val vehicleIds = vehicleAdapter.selectedVehicle
        val status = objectAdapter.getSelectedStatus()

        if (companyIds == "") {
            AppUtils.showMessage(context, context.getString(R.string.please_select_company))
            return
        }
        if (branchIds == "") {
            AppUtils.showMessage(context, context.getString(R.string.please_select_branch))
            return
        }
        if (vehicleIds == "") {
            AppUtils.showMessage(context, context.getString(R.string.please_select_vehicle))
            return
        }

        if (NetworkUtils.isConnected(context)) {
            selectionListener?.let {
                // Every state change sits inside this block, so without a listener nothing is
                // recorded.
                selectedObject = status
                // The persist calls record the new ids, and the restore calls then push the same
                // ids back into the three adapters.
                persistCompanyId(companyIds)
                persistBranchId(branchIds)
                persistObjectId(vehicleIds)
                restoreCompanyId(companyIds)
                restoreBranchId(branchIds)
                restoreObjectId(vehicleIds)

                // The status is reported as its position in objectAdapter, not as the status
                // string.
                it.onSelected(companyIds, branchIds, vehicleIds, objectAdapter.selectedPosition)
                AppUtils.hideKeyboard(context, binding.searchView)
                if (isShowing) dismiss()
                refreshDialogState()
            }
        } else {
            Toast.makeText(context, context.getString(R.string.no_internet), Toast.LENGTH_SHORT).show()
        }
    }

    // Restores the last applied selection and closes the dialog
    private fun commitSelection() {
        // Status reverts to selectedObject first; then the ids the base dialog saved are applied
        // to the company, object and branch adapters.
        objectAdapter.setSelectedStatus(selectedObject)
        restoreCompanyId(savedCompanyId)
        restoreObjectId(savedObjectId)
        restoreBranchId(savedBranchId)
        refreshDialogState()
        AppUtils.hideKeyboard(context, binding.searchView)
        if (isShowing) dismiss()
    }

    /**
     * Scrolls only when exactly one company is checked; with none or several the position stays
     * unchanged.
     */
    private fun scrollToSelectedItem() {
        if (companyAdapter.getSelectedCount() == 1) {
            binding.recyclerView.smoothScrollToPosition(companyAdapter.getFirstCheckedPosition())
        }
    }

    private fun updateLabels() {
        // Each label is the resource string followed by its count, so three checked companies give
        // the company text plus " ( 3 )".
        binding.companyLabel.text = context.getString(R.string.company) + " ( " + companyAdapter.getSelectedCount() + " )"
        binding.branchLabel.text = context.getString(R.string.branch) + " ( " + branchAdapter.getSelectedCount() + " )"
        binding.objectLabel.text = context.getString(R.string.`object`) + " ( " + vehicleAdapter.getSelectedCount() + " )"
        objectAdapter.setSelectedStatus(selectedObject)
    }

    /**
     * Only the object count changes here; the company and branch counts refresh through
     * updateLabels.
     */
    override fun onSelectionChanged() {
        binding.objectLabel.text = context.getString(R.string.`object`) + " ( " + vehicleAdapter.getSelectedCount() + " )"
    }

    override fun dismiss() {
        super.dismiss()
        binding.searchView.setQuery("", false)
        binding.searchView.clearFocus()
        AppUtils.hideKeyboard(context, binding.searchView)
    }

    /**
     * Only stores the value. The status adapter picks it up on the next revert or label refresh.
     */
    fun setSelectedStatus(sSelected: String) {
        selectedObject = sSelected
    }

    /**
     * Another name for setSelectedStatus that behaves the same way.
     */
    fun setSelectedObject(sSelected: String) = setSelectedStatus(sSelected)

    override fun onBackPressed() {
        super.onBackPressed()
        commitSelection()
    }

    /**
     * The status tab hides the search box and hint. Any id other than branch, company or status
     * shows the vehicle list.
     */
    override fun onCheckedChanged(radioGroup: RadioGroup, checkedId: Int) {
        binding.searchView.setQuery("", false)
        binding.searchView.clearFocus()
        AppUtils.hideKeyboard(context, binding.searchView)
        binding.emptyLayout.emptyView.visibility = View.INVISIBLE
        binding.searchView.visibility = View.VISIBLE
        binding.filterHint.visibility = View.VISIBLE
        when (radioGroup.checkedRadioButtonId) {
            R.id.rbBranch -> {
                branchAdapter.clearFilter()
                binding.recyclerView.adapter = branchAdapter
            }
            R.id.rbCompany -> {
                companyAdapter.clearFilter()
                binding.recyclerView.adapter = companyAdapter
                // Posting defers the scroll until the list has taken the new adapter.
                binding.recyclerView.post {
                    scrollToSelectedItem()
                }
            }
            R.id.rbStatus -> {
                binding.recyclerView.adapter = objectAdapter
                binding.searchView.visibility = View.GONE
                binding.filterHint.visibility = View.GONE
            }
            else -> {
                vehicleAdapter.clearFilter()
                binding.recyclerView.adapter = vehicleAdapter
            }
        }
    }

    private inner class VehicleFilterCompleteListener : Filter.FilterListener {
        override fun onFilterComplete(count: Int) {
            binding.emptyLayout.emptyView.visibility = if (count == 0) View.VISIBLE else View.GONE
        }
    }

    private inner class VehicleQueryListener : SearchView.OnQueryTextListener {
        override fun onQueryTextSubmit(query: String): Boolean {
            // Submitting only hides the keyboard, because filtering already runs on every text
            // change.
            AppUtils.hideKeyboard(context, binding.searchView)
            return true
        }

        override fun onQueryTextChange(query: String): Boolean {
            when (binding.radioGroup.checkedRadioButtonId) {
                R.id.rbBranch -> branchAdapter.filter.filter(query, VehicleFilterCompleteListener())
                R.id.rbCompany -> companyAdapter.filter.filter(query, VehicleFilterCompleteListener())
                // This case still runs even though the search box is hidden on the status tab.
                // Clearing the query on a tab switch fires it, so switching to status filters
                // objectAdapter with "".
                R.id.rbStatus -> objectAdapter.filter.filter(query, VehicleFilterCompleteListener())
                else -> vehicleAdapter.filter.filter(query, VehicleFilterCompleteListener())
            }

            return true
        }
    }

    interface SelectionListener {
        /**
         * Receives the three id strings checked by Apply and the position of the selected status.
         */
        fun onSelected(companies: String, branches: String, vehicles: String, selectedStatusPosition: Int)
    }
}
