/*
 * Shows a filter dialog with three tabs, for company, device type and branch, that share one
 * RecyclerView. The radio group decides which adapter is attached, and the search box filters
 * whichever one is attached. Apply checks that all three adapters have a selection and that the
 * device is online. It then passes the company and branch ids to the base-class save and set
 * calls, notifies the listener and snapshots the device-type states into selectedItems. Cancel and
 * back restore the saved ids and rebuild the device types from that snapshot, so setDeviceTypes
 * must supply the items before the dialog is useful.
 */
package app.filter

import android.util.Log
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.RadioGroup
import android.widget.Toast
import androidx.appcompat.widget.SearchView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import app.dialogs.BaseRecyclerAdapter
import app.layout.binding.DeviceFilterBinding
import adapters.DeviceTypeFilterAdapter
import app.utils.AppUtils
import app.utils.NetworkUtils
import app.base.BaseFilterDialog
import welratec.trakzee.models.DeviceTypeItem
import com.welratec.trakzeelocal.R

/**
 * Company and branch adapters and the saved-id storage come from BaseFilterDialog; only the
 * device-type adapter is owned here.
 */
class DeviceFilterDialog(context: FragmentActivity, private val listener: SelectionListener?) : BaseFilterDialog(context, false), RadioGroup.OnCheckedChangeListener, DeviceTypeFilterAdapter.ChildCheckListener {

    private val binding: DeviceFilterBinding = DeviceFilterBinding.inflate(LayoutInflater.from(context))
    private lateinit var deviceTypeAdapter: DeviceTypeFilterAdapter
    /**
     * The list last passed to setDeviceTypes, kept by reference; applySelection reads each item's
     * isSelected from it.
     */
    private var allItems: ArrayList<DeviceTypeItem> = ArrayList()
    /**
     * Holds new DeviceTypeItem copies of the last applied or supplied device types, so later
     * changes to the items in allItems cannot alter it; cancelSelection rebuilds from it.
     */
    private var selectedItems: ArrayList<DeviceTypeItem> = ArrayList()

    init {
        setContentView(binding.root)
        val mSearchView = binding.searchView
        setupSearchView(mSearchView)
        allItems = ArrayList()
        selectedItems = ArrayList()
        binding.rbPoiType.text = activityContext().getString(R.string.device_type)
        // The listener is registered before rbCompany is checked below, so that check runs
        // onCheckedChanged and attaches the company adapter as the first visible list.
        binding.radioGroup.setOnCheckedChangeListener(this)
        val mLayoutManager = LinearLayoutManager(activityContext())
        binding.recyclerView.layoutManager = mLayoutManager
        deviceTypeAdapter = DeviceTypeFilterAdapter(activityContext())
        // Supplies the text each device type is matched on while filtering.
        deviceTypeAdapter.addFilters(DeviceModelMapper())
        binding.searchView.setOnQueryTextListener(QueryListener())
        deviceTypeAdapter.setChildCheckListener(this)
        refreshAdapters()
        binding.toolbarLayout.toolbar.setTitle(activityContext().getString(R.string.filter))
        binding.toolbarLayout.toolbar.inflateMenu(R.menu.menu_filter_apply)
        binding.toolbarLayout.toolbar.setOnMenuItemClickListener {
            onMenuItemClick(it)
        }
        binding.toolbarLayout.toolbar.setNavigationOnClickListener {
            onNavigationClick(it)
        }
        binding.rbCompany.isChecked = true
        // Hands refreshLabels to the base class as its restore action, so the tab counts are
        // recomputed whenever the base runs it.
        setRestoreAction { this.refreshLabels() }
    }

    /**
     * Returns false whatever item was clicked, so the click is never reported as consumed.
     */
    private fun onMenuItemClick(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_apply -> applySelection()
        }
        return false
    }

    private fun onNavigationClick(view: View) {
        cancelSelection()
    }

    private fun applySelection() {
        val companyIds = companyAdapter().selectedIds
        val deviceTypeIds = deviceTypeAdapter.selectedIds
        val branchIds = branchAdapter().selectedIds

        // Checks run in the order device type, company, branch; only the first empty selection is
        // reported, and the dialog stays open with nothing saved.
        if (deviceTypeIds == "") {
            AppUtils.showMessage(context, context.getString(R.string.please_select_device_type))
        } else if (companyIds == "") {
            AppUtils.showMessage(context, context.getString(R.string.please_select_company))
        } else if (branchIds == "") {
            AppUtils.showMessage(context, context.getString(R.string.please_select_branch))
        } else {
            // When offline, only a toast is shown; no ids are saved and the snapshot is left as it
            // was.
            if (NetworkUtils.isOnline(context)) {
                Log.e("SSS", "sCompanyIds : $companyIds")
                // With a null listener, saving and the callback are skipped, but the dialog still
                // closes and the snapshot is still taken.
                if (listener != null) {
                    saveCompanyIds(companyIds)
                    saveBranchIds(branchIds)

                    setCompanyIds(companyIds)
                    setBranchIds(branchIds)

                    // The second argument is the branch names, not branch ids.
                    listener.onSelected(companyIds, branchAdapter().getSelectedNames(), deviceTypeIds)
                }
                AppUtils.hideKeyboard(context, binding.searchView)
                if (isShowing) {
                    dismiss()
                }
                refreshAdapters()
                // Keep a copy of the applied device types so a cancel can restore them
                selectedItems.clear()
                for (item in allItems) {
                    selectedItems.add(DeviceTypeItem(item.id, item.name, item.isSelected))
                }
            } else {
                Toast.makeText(context, context.getString(R.string.no_internet), Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Restores company and branch ids from the saved values, then rebuilds the device types from
     * the snapshot.
     */
    private fun cancelSelection() {
        setCompanyIds(getSavedCompanyIds())
        setBranchIds(getSavedBranchIds())

        refreshAdapters()

        // A copy is needed because setDeviceTypes clears selectedItems before reading its
        // argument. Passing selectedItems itself would empty both lists, since allItems would then
        // be the same list.
        val list = ArrayList<DeviceTypeItem>()
        for (item in selectedItems) {
            list.add(DeviceTypeItem(item.id, item.name, item.isSelected))
        }
        setDeviceTypes(list)

        AppUtils.hideKeyboard(context, binding.searchView)
        if (isShowing) {
            dismiss()
        }
    }

    /**
     * Scrolls only when exactly one company is checked; with zero or several there is no single
     * target.
     */
    private fun scrollToCompany() {
        if (companyAdapter().selectedCount == 1) {
            binding.recyclerView.smoothScrollToPosition(companyAdapter().firstCheckedPosition)
        }
    }

    private fun scrollToDeviceType() {
        if (deviceTypeAdapter.selectedCount == 1) {
            binding.recyclerView.smoothScrollToPosition(deviceTypeAdapter.firstCheckedPosition)
        }
    }

    /**
     * Produces labels such as "<label> ( 3 )" from each adapter's selectedCount.
     */
    private fun refreshLabels() {
        binding.rbPoiType.text = context.getString(R.string.device_type) + " ( " + deviceTypeAdapter.selectedCount + " )"
        binding.rbCompany.text = context.getString(R.string.company) + " ( " + companyAdapter().selectedCount + " )"
        binding.rbBranch.text = context.getString(R.string.branch) + " ( " + branchAdapter().selectedCount + " )"
    }

    override fun onChildCheckChanged() {
        refreshLabels()
    }

    override fun dismiss() {
        super.dismiss()
        binding.searchView.setQuery("", false)
        binding.searchView.clearFocus()
        AppUtils.hideKeyboard(context, binding.searchView)
    }

    /**
     * Treats the incoming states as the applied ones: it clears the search filter, gives the list
     * to the adapter and resets the snapshot to copies of the given isSelected values.
     */
    fun setDeviceTypes(alAlertType: ArrayList<DeviceTypeItem>) {
        this.allItems = alAlertType
        selectedItems.clear()

        deviceTypeAdapter.clearFilter()
        deviceTypeAdapter.setFilterItems(alAlertType)

        for (item in alAlertType) {
            selectedItems.add(DeviceTypeItem(item.id, item.name, item.isSelected))
        }
    }

    /**
     * cancelSelection checks isShowing, so it does not dismiss a second time after
     * super.onBackPressed.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        cancelSelection()
    }

    /**
     * Branches on radioGroup.checkedRadioButtonId rather than the checkedId argument. Any id other
     * than the company or device-type tab shows the branch list.
     */
    override fun onCheckedChanged(radioGroup: RadioGroup, checkedId: Int) {
        binding.searchView.setQuery("", false)
        binding.searchView.clearFocus()
        AppUtils.hideKeyboard(context, binding.searchView)
        binding.emptyLayout.tvEmpty.visibility = View.INVISIBLE

        val list: ViewGroup
        val runnable: Runnable
        when (radioGroup.checkedRadioButtonId) {
            R.id.rbCompany -> {
                companyAdapter().clearFilter()
                binding.recyclerView.adapter = companyAdapter()
                list = binding.recyclerView
                runnable = Runnable { scrollToCompany() }
            }

            R.id.rbPoiType -> {
                deviceTypeAdapter.clearFilter()
                binding.recyclerView.adapter = deviceTypeAdapter
                list = binding.recyclerView
                runnable = Runnable { scrollToDeviceType() }
            }

            else -> {
                // The branch tab clears its filter and returns early, so no scroll is posted for
                // it.
                branchAdapter().clearFilter()
                binding.recyclerView.adapter = branchAdapter()
                return
            }
        }
        // Posted so the scroll runs after the RecyclerView has taken the new adapter.
        list.post(runnable)
    }

    private inner class QueryListener : SearchView.OnQueryTextListener {

        override fun onQueryTextSubmit(query: String): Boolean {
            AppUtils.hideKeyboard(activityContext(), binding.searchView)
            return true
        }

        /**
         * Filters whichever adapter matches the checked tab; the result count then drives the
         * empty view.
         */
        override fun onQueryTextChange(query: String): Boolean {
            when (binding.radioGroup.checkedRadioButtonId) {
                R.id.rbCompany -> companyAdapter().filter.filter(query, FilterCompleteListener())
                R.id.rbPoiType -> deviceTypeAdapter.filter.filter(query, FilterCompleteListener())
                else -> branchAdapter().filter.filter(query, FilterCompleteListener())
            }
            return true
        }
    }

    interface SelectionListener {
        fun onSelected(companyIds: String, branchNames: String, deviceTypeIds: String)
    }

    private inner class FilterCompleteListener : Filter.FilterListener {
        /**
         * i is the number of filtered results; at 0 the empty message is shown, otherwise it is
         * removed from layout.
         */
        override fun onFilterComplete(i: Int) {
            binding.emptyLayout.tvEmpty.visibility = if (i == 0) View.VISIBLE else View.GONE
        }

    }

    // Device types are matched against their model name when filtering
    private class DeviceModelMapper : BaseRecyclerAdapter.FilterMatcher<DeviceTypeItem> {
        /**
         * Every device type given to the adapter needs a non-null deviceModel, because a null
         * throws here during filtering.
         */
        override fun apply(item: DeviceTypeItem): String {
            return item.deviceModel!!
        }
    }
}
