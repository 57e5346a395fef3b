/*
 * A filter dialog that lets the user pick a company, branch, object, maintenance type and reminder
 * status, showing one list at a time in a single RecyclerView chosen by a radio group. The
 * company, branch and vehicle adapters come from BaseFilterDialog, while the maintenance and
 * status adapters are created and owned here. Search text filters whichever adapter is showing,
 * and an empty view appears when nothing matches. Apply checks that every selection is non-empty
 * and that the device is online, records the chosen ids, notifies the listener and dismisses the
 * dialog. Back or the toolbar navigation icon restores the last applied state from snapshots, and
 * all lateinit fields are set in setupViews, which onCreate calls.
 */
package app.filter

import adapters.FilterRadioAdapter
import adapters.StatusFilterAdapter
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
import app.adapters.CategoryListAdapterHost
import com.welratec.trakzeelocal.R
import app.layout.binding.FilterDialogBinding
import dialogs.FilterableAdapter
import welratec.trakzee.extra.VTSApplication
import welratec.trakzee.models.ReminderStatusItem
import welratec.trakzee.models.SpinnerItem
import app.utils.AppUtils
import app.utils.NetworkUtils

class FilterDialog4(context: FragmentActivity, private val listener: FilterListener?) : BaseFilterDialog(context),
    RadioGroup.OnCheckedChangeListener, CategoryListAdapterHost.SelectionListener,
    StatusFilterAdapter.ChildCheckListener, FilterRadioAdapter.ChildCheckListener {
    /**
     * Assigned in onCreate before setupViews runs, so no view listener can fire while it is still
     * uninitialized.
     */
    private lateinit var binding: FilterDialogBinding
    private lateinit var statusAdapter: StatusFilterAdapter
    private lateinit var maintenanceAdapter: FilterRadioAdapter
    /**
     * Live list handed to maintenanceAdapter; its items are the ones whose checked state changes
     * while the dialog is open.
     */
    private var spinnerItems = ArrayList<SpinnerItem>()
    private var reminderStatusItems = arrayListOf<ReminderStatusItem>()
    /**
     * Independent copy of spinnerItems, used by resetFilters to put back the last applied
     * maintenance checks.
     */
    private var savedSpinnerItems = ArrayList<SpinnerItem>()

    /**
     * Last applied (or initial default) status and maintenance ids; resetFilters pushes these back
     * into the adapters.
     */
    private lateinit var selectedStatusId: String
    private lateinit var selectedMaintenanceId: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = FilterDialogBinding.inflate(LayoutInflater.from(context))
        setupViews()
    }

    /**
     * applyFilters calls this only after all five ids pass its non-empty check.
     */
    interface FilterListener {
        fun onFilterApplied(
            companyId: String,
            branchId: String,
            vehicleId: String,
            maintenanceType: String,
            reminderStatus: String
        )
    }

    private fun setupViews() {
        setContentView(binding.root)

        // Set before rbStatus is checked at the end of setupViews, so that check fires
        // onCheckedChanged and attaches the first adapter.
        binding.radioGroup.setOnCheckedChangeListener(this)

        setupSearchView(binding.searchView)
        binding.recyclerView.setLayoutManager(LinearLayoutManager(getActivity()))
        statusAdapter = StatusFilterAdapter()
        maintenanceAdapter = FilterRadioAdapter(getActivity())
        binding.searchView.setOnQueryTextListener(SearchQueryListener())
        // Attach selection listeners
        getVehicleAdapter().setSelectionListener(this)
        statusAdapter.setChildCheckListener(this)
        maintenanceAdapter.setChildCheckListener(this)
        binding.toolbarLayout.toolbar.setTitle(getActivity().getString(R.string.filter))
        binding.toolbarLayout.toolbar.inflateMenu(R.menu.menu_filter_apply)

        binding.toolbarLayout.toolbar.setOnMenuItemClickListener { item ->
            if (item.itemId == R.id.menu_apply) {
                applyFilters()
            }
            // Returning false reports the menu click as not consumed, even after applyFilters has
            // run.
            false
        }

        // The navigation icon discards unapplied changes rather than simply closing.
        binding.toolbarLayout.toolbar.setNavigationOnClickListener { resetFilters() }
        maintenanceAdapter.addFilters(
            MaintenanceTitleMapper()
        )
        statusAdapter.addFilters(
            StatusTitleMapper()
        )
        reloadLists()
        // When the application has no maintenance types, applySpinnerItems is skipped and the
        // maintenance list stays empty, so applying fails its non-empty check.
        val items = VTSApplication.getInstance().getMaintenanceTypes()
        if (items != null) {
            applySpinnerItems(items)
        }

        statusAdapter.setItems(buildReminderStatusItems())
        // capture defaults after initial population
        selectedStatusId = statusAdapter.getSelectedId()
        selectedMaintenanceId = maintenanceAdapter.getSelectedId()
        // This triggers onCheckedChanged, which shows statusAdapter and fills in the header
        // labels.
        binding.rbStatus.isChecked = true
        // Keeps the radio button counts current whenever the base dialog reports a selection
        // change.
        setOnSelectionUpdated { updateHeaders() }
    }

    override fun onObjectChanged() {
        // Refreshes only the object label; the other headers change in updateHeaders.
        binding.rbVehicle.text = getActivity().getString(R.string.`object`) + " ( " + getVehicleAdapter().getSelectedCount() + " )"
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Runs after the default back handling, so unapplied changes are dropped when the dialog
        // closes this way.
        resetFilters()
    }

    override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
        // Clears any query left from the previous list before the adapter is swapped.
        binding.searchView.setQuery("", false)
        binding.searchView.clearFocus()
        AppUtils.hideKeyboard(context, binding.searchView)

        val checkedRadioButtonId = group?.checkedRadioButtonId
        when (checkedRadioButtonId) {
            R.id.rbCompany -> {
                // Each branch clears its adapter's filter, so a list being shown again starts
                // unfiltered.
                getCompanyAdapter().clearFilter()
                binding.recyclerView.setAdapter(getCompanyAdapter())
                // Posted so the scroll runs after the new adapter is attached and laid out; with
                // zero or several selections the position stays put.
                binding.recyclerView.post {
                    // scroll to the only selected company
                    if (getCompanyAdapter().getSelectedCount() == 1) {
                        binding.recyclerView.smoothScrollToPosition(getCompanyAdapter().getSelectedPosition())
                    }
                }
            }

            R.id.rbBranch -> {
                getBranchAdapter().clearFilter()
                binding.recyclerView.setAdapter(getBranchAdapter())

            }

            R.id.rbVehicle -> {
                getVehicleAdapter().clearFilter()
                binding.recyclerView.setAdapter(getVehicleAdapter())
                binding.recyclerView.post {
                    // scroll to the only selected vehicle
                    if (getVehicleAdapter().getSelectedCount() == 1) {
                        binding.recyclerView.smoothScrollToPosition(getVehicleAdapter().getSelectedPosition())
                    }
                }
            }

            R.id.rbMaintenance -> {
                maintenanceAdapter.clearFilter()
                binding.recyclerView.setAdapter(maintenanceAdapter)
            }


            else -> {
                statusAdapter.clearFilter()
                binding.recyclerView.setAdapter(statusAdapter)
            }
        }
        updateHeaders()
    }

    /**
     * Only company, branch and object show a selected count in parentheses, for example "( 2 )";
     * status and maintenance show plain titles.
     */
    private fun updateHeaders() {
        binding.rbCompany.text = getActivity().getString(R.string.company) + " ( " + getCompanyAdapter().getSelectedCount() + " )"
        binding.rbBranch.text = getActivity().getString(R.string.branch) + " ( " + getBranchAdapter().getSelectedCount() + " )"
        binding.rbVehicle.text = getActivity().getString(R.string.`object`) + " ( " + getVehicleAdapter().getSelectedCount() + " )"
        binding.rbStatus.text = getActivity().getString(R.string.status)
        binding.rbMaintenance.text = getActivity().getString(R.string.maintanance_type)
    }

    /**
     * Replaces the live list and rebuilds savedSpinnerItems field by field. With three items and
     * only the second checked, the snapshot gets three new SpinnerItem objects with only the
     * second checked, so later checks on live items leave it unchanged.
     */
    private fun applySpinnerItems(list: ArrayList<SpinnerItem>) {
        maintenanceAdapter.clearItems()
        spinnerItems = list
        maintenanceAdapter.setItems(spinnerItems)
        this.savedSpinnerItems = ArrayList()
        for (item in spinnerItems) {
            val saveSpinnerItem = SpinnerItem()
            saveSpinnerItem.spinnerText = item.spinnerText
            saveSpinnerItem.spinnerId = item.spinnerId
            saveSpinnerItem.isChecked = item.isChecked
            this.savedSpinnerItems.add(saveSpinnerItem)
        }
    }

    /**
     * Pairs the title and value arrays by index, so the value array must be at least as long as
     * the title array. Every item starts checked. The same list instance is cleared and refilled
     * on each call.
     */
    private fun buildReminderStatusItems(): ArrayList<ReminderStatusItem> {
        reminderStatusItems.clear()
        statusAdapter.clearFilter()
        val maintenanceTypeTitles =
            context.resources.getStringArray(R.array.reminder_status_title)
        val maintenanceTypeValues =
            context.resources.getStringArray(R.array.reminder_status_value)
        for (i in maintenanceTypeTitles.indices) {
            val statusItem = ReminderStatusItem()
            statusItem.statusTitle = maintenanceTypeTitles[i]
            statusItem.statusValue = maintenanceTypeValues[i]
            statusItem.check = true
            reminderStatusItems.add(statusItem)
        }
        return reminderStatusItems
    }

    /**
     * Checks run in order and stop at the first empty id. If both company and branch are empty,
     * only the company message appears.
     */
    private fun applyFilters() {
        val selectedCompanyId = getCompanyAdapter().getSelectedId()
        val selectedBranchId = getBranchAdapter().getSelectedId()
        val selectedVehicleId = getVehicleAdapter().getSelectedId()
        val selectedMaintenanceType = maintenanceAdapter.getSelectedId()
        val selectedReminderStatus = statusAdapter.getSelectedId()
        when {
            selectedCompanyId == "" -> AppUtils.showMessage(
                context, context.getString(R.string.please_select_company)
            )
            selectedBranchId == "" -> AppUtils.showMessage(
                context, context.getString(R.string.please_select_branch)
            )
            selectedVehicleId == "" -> AppUtils.showMessage(
                context, context.getString(R.string.please_select_vehicle)
            )
            selectedMaintenanceType == "" -> AppUtils.showMessage(
                context, context.getString(R.string.please_select_maintenance_type)
            )

            selectedReminderStatus == "" -> AppUtils.showMessage(
                context, context.getString(R.string.please_select_status)
            )
            else -> {
                if (NetworkUtils.isConnected(context)) {
                    // With no listener, nothing is recorded and the dialog stays open.
                    listener?.let {
                        setDefaultFilter(false)
                        setAppliedCompanyId(selectedCompanyId)
                        setAppliedBranchId(selectedBranchId)
                        setAppliedVehicleId(selectedVehicleId)
                        selectCompany(selectedCompanyId)
                        selectBranch(selectedBranchId)
                        selectVehicle(selectedVehicleId)
                        // Becomes the new restore point for resetFilters.
                        selectedMaintenanceId = maintenanceAdapter.getSelectedId()
                        selectedStatusId = statusAdapter.getSelectedId()
                        it.onFilterApplied(
                            selectedCompanyId,
                            selectedBranchId,
                            selectedVehicleId,
                            selectedMaintenanceType,
                            selectedReminderStatus
                        )
                        AppUtils.hideKeyboard(context, binding.searchView)
                        if (isShowing) {
                            dismiss()
                        }

                        // Copies the live maintenance items before reloadLists, then passes them
                        // to applySpinnerItems so the applied checks become the new saved
                        // snapshot.
                        val tempCopy = ArrayList<SpinnerItem>()
                        for (item in spinnerItems) {
                            val copy = SpinnerItem()
                            copy.spinnerText = item.spinnerText
                            copy.spinnerId = item.spinnerId
                            copy.isChecked = item.isChecked
                            tempCopy.add(copy)
                        }
                        reloadLists()
                        applySpinnerItems(tempCopy)
                    }
                } else {
                    // Offline, every selection stays as it is and the dialog remains open.
                    Toast.makeText(
                        context,
                        context.getString(R.string.no_internet),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        }
    }

    private fun resetFilters() {
        // Reports the apply state as true only when a filter is applied and the app is not in
        // read-only mode.
        getApplyState().update(isFilterApplied() && !AppUtils.isReadOnly())
        // status
        statusAdapter.setSelectedId(selectedStatusId)
        // maintenance
        maintenanceAdapter.setSelectedId(selectedMaintenanceId)
        // restore company, vehicle and branch selection
        selectCompany(getAppliedCompanyId())
        selectVehicle(getAppliedVehicleId())
        selectBranch(getAppliedBranchId())
        // Passes fresh copies to applySpinnerItems so the live list never shares objects with
        // savedSpinnerItems.
        val tempCopy = ArrayList<SpinnerItem>()
        for (item in savedSpinnerItems) {
            val copy = SpinnerItem()
            copy.spinnerText = item.spinnerText
            copy.spinnerId = item.spinnerId
            copy.isChecked = item.isChecked
            tempCopy.add(copy)
        }
        reloadLists()
        applySpinnerItems(tempCopy)
        // status reset
        statusAdapter.setItems(buildReminderStatusItems())
        statusAdapter.setSelectedId(selectedStatusId)
        AppUtils.hideKeyboard(context, binding.searchView)

        if (isShowing) {
            dismiss()
        }
    }

    private inner class SearchQueryListener : SearchView.OnQueryTextListener {
        /**
         * Only hides the keyboard; filtering already happens on each text change.
         */
        override fun onQueryTextSubmit(query: String): Boolean {
            AppUtils.hideKeyboard(getActivity(), binding.searchView)
            return true
        }

        override fun onQueryTextChange(newText: String): Boolean {
            // A new result listener for each change; it toggles the empty view when that filter
            // pass finishes.
            val filterListener: Filter.FilterListener = FilterResultListener()
            // Routes the query to whichever list the radio group is showing, which matches the
            // adapter attached in onCheckedChanged.
            when (binding.radioGroup.checkedRadioButtonId) {
                R.id.rbCompany -> getCompanyAdapter().filter.filter(newText, filterListener)
                R.id.rbBranch -> getBranchAdapter().filter.filter(newText, filterListener)
                R.id.rbVehicle -> getVehicleAdapter().filter.filter(newText, filterListener)
                R.id.rbMaintenance -> maintenanceAdapter.filter.filter(newText, filterListener)
                else -> statusAdapter.filter.filter(newText, filterListener)
            }
            return true
        }
    }

    private inner class FilterResultListener : Filter.FilterListener {
        override fun onFilterComplete(count: Int) {
            // A count of zero shows the empty view; any match hides it again.
            binding.emptyLayout.emptyView.visibility = if (count == 0) View.VISIBLE else View.GONE
        }
    }

    /**
     * Passed to maintenanceAdapter.addFilters; it supplies each item's spinnerText.
     */
    class MaintenanceTitleMapper : FilterableAdapter.TextExtractor<SpinnerItem> {
        override fun apply(spinnerItem: SpinnerItem): String {
            return spinnerItem.spinnerText
        }
    }

    /**
     * Passed to statusAdapter.addFilters; it supplies each item's statusTitle.
     */
    class StatusTitleMapper : FilterableAdapter.TextExtractor<ReminderStatusItem> {
        override fun apply(reminderStatusItem: ReminderStatusItem): String {
            return reminderStatusItem.statusTitle
        }
    }
}
