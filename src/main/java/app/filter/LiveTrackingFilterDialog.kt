/*
 * Filters live-tracking vehicles by company, branch and vehicle in a three-tab dialog, keeping a
 * Hashtable of per-vehicle check states that the caller receives through LiveItemsListener.
 * showVehicles rebuilds the object tab from the latest LiveTrackingItems, narrowed by status, by
 * the branches selected in the branch tab and by the search text. applyFilter(true) validates the
 * three selections, stores them as applied and reports the checks as a manual search.
 * applyFilter(false), reached through setStatus, reapplies the current vehicle selection without
 * validation. Cancel and back restore the applied ids.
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
import app.adapters.CategoryListAdapterHost
import app.vehicle.VehicleFilterItem
import app.layout.binding.LiveFilterBinding
import com.welratec.trakzeelocal.R
import app.utils.AppUtils
import app.utils.NetworkUtils
import formatting.MessageFormatter
import welratec.trakzee.extra.VTSApplication
import app.base.BaseFilterDialog
import welratec.trakzee.models.FilterLiveTrackingCheck
import welratec.trakzee.models.LiveTrackingItems
import java.util.Hashtable

/**
 * With a null listener, a validated apply stores nothing and keeps the dialog open, while the
 * status path still updates the checks silently.
 */
class LiveTrackingFilterDialog(context: FragmentActivity, private val listener: LiveItemsListener?) :
    BaseFilterDialog(context, false), RadioGroup.OnCheckedChangeListener,
    CategoryListAdapterHost.SelectionListener {

    private val binding: LiveFilterBinding
    /**
     * Kept so that rebuilds started by updateData reapply the text the user typed.
     */
    private var searchQuery = ""
    /**
     * The value "all" matches every vehicle status, compared ignoring case.
     */
    private var statusFilter = "all"
    private var items: LiveTrackingItems? = null
    /**
     * Keyed by vehicle id. Each apply rewrites every entry's isChecked from the selected vehicle
     * ids and then passes the table to the listener.
     */
    private var checkedItems = Hashtable<Int, FilterLiveTrackingCheck>()
    /**
     * Non-null once the no-vehicle warning has been shown; setStatus clears it so the warning can
     * appear once per status change.
     */
    private var toast: Toast? = null

    init {
        binding = LiveFilterBinding.inflate(LayoutInflater.from(context))
        setContentView(binding.root)
        setupSearchView(binding.searchView)
        binding.radioGroup.setOnCheckedChangeListener(this)
        val layoutManager = LinearLayoutManager(activity)
        binding.recyclerView.layoutManager = layoutManager
        binding.toolbarLayout.toolbar.title = activity.getString(R.string.filter)
        binding.toolbarLayout.toolbar.inflateMenu(R.menu.menu_filter_apply)
        binding.toolbarLayout.toolbar.setOnMenuItemClickListener { menuItem: MenuItem? ->
            if (menuItem!!.itemId == R.id.menu_apply) {
                applyFilter(true)
            }
            false
        }
        binding.toolbarLayout.toolbar.setNavigationOnClickListener { v: View? -> cancelFilter() }
        binding.searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextChange(newText: String): Boolean {
                // The query is stored before filtering so later row rebuilds in showVehicles can
                // apply it again.
                setSearchQuery(newText)
                // rbAll is hidden, so the else branch serves the object tab.
                when (binding.radioGroup.checkedRadioButtonId) {
                    R.id.rbCompany -> companyAdapter.filter.filter(
                        newText,
                        object : Filter.FilterListener {
                            override fun onFilterComplete(count: Int) {
                                binding.loader.progressBar.visibility =
                                    if (count == 0) View.VISIBLE else View.GONE
                            }
                        })

                    R.id.rbBranch -> branchAdapter.filter.filter(newText, object : Filter.FilterListener {
                        override fun onFilterComplete(count: Int) {
                            binding.loader.progressBar.visibility =
                                if (count == 0) View.VISIBLE else View.GONE
                        }
                    })

                    else -> vehicleAdapter.filter.filter(newText, object : Filter.FilterListener {
                        override fun onFilterComplete(count: Int) {
                            binding.loader.progressBar.visibility =
                                if (count == 0) View.VISIBLE else View.GONE
                        }
                    })
                }
                return true
            }

            override fun onQueryTextSubmit(query: String): Boolean {
                AppUtils.hideKeyboard(activity, binding.searchView)
                return true
            }
        })
        // Check changes in the vehicle list call back onSelectionChanged, which keeps the object
        // tab count current.
        vehicleAdapter.setSelectionListener(this)
        refreshSelections()
        // Each data change rebuilds the vehicle rows from the stored table and items, then
        // refreshes all three tab counts.
        setOnDataChangeListener {
            updateData(checkedItems, items)
            updateLabels()
        }
        // With rbAll hidden, rbCompany becomes the first radio and takes its background; checking
        // it fires onCheckedChanged, which attaches the company list.
        binding.rbAll.visibility = View.GONE
        binding.rbCompany.setBackgroundResource(R.drawable.bg_filter_first_radio)
        binding.rbCompany.isChecked = true
    }

    private fun setSearchQuery(query: String) {
        searchQuery = query
    }

    /**
     * With [isApply] the selection is validated and saved; without it the current
     * vehicle selection is re-applied to the checked items.
     */
    fun applyFilter(isApply: Boolean) {
        val companyId = companyAdapter.selectedIds
        val vehicleId = vehicleAdapter.selectedIds
        val branchId = branchAdapter.selectedIds
        // The rows are rebuilt before the selected ids are read, so the ids reflect the current
        // items and status.
        if (!isApply) {
            updateData(checkedItems, items)
            val vehicles = vehicleAdapter.selectedIds
            setAppliedVehicleId(vehicles)
            selectVehicle(vehicles)
            val keys = checkedItems.keys
            // Ids arrive comma-separated; dropLastWhile removes empty trailing pieces, so "4,7,"
            // becomes 4 and 7.
            val arrVehicles =
                vehicles.split(",".toRegex())
                    .dropLastWhile { it.isEmpty() }
                    .toTypedArray()
            for (st in keys) {
                // An entry stays checked only if its Int key, as text, is among the selected ids;
                // with 4 and 7 selected, key 4 is checked and key 5 is cleared.
                checkedItems[st]!!.isChecked = listOf(*arrVehicles).contains("" + st)
            }
            listener?.onItemsChanged(checkedItems, false)
            refreshSelections()
            // Warns only when nothing is selected and no toast is held yet, so repeated calls show
            // the warning once until setStatus resets toast.
            if (vehicles == "" && toast == null) {
                toast = Toast.makeText(
                    activity,
                    MessageFormatter.format(context.getString(R.string.no_vehicle_found)),
                    Toast.LENGTH_LONG
                )
                toast?.show()
            }
            return
        }
        // Validation runs company, branch, then vehicle; the first empty id shows its message and
        // returns before anything is stored.
        if (companyId == "") {
            AppUtils.showMessage(context, context.getString(R.string.please_select_company))
            return
        }
        if (branchId == "") {
            AppUtils.showMessage(context, context.getString(R.string.please_select_branch))
            return
        }
        if (vehicleId == "") {
            AppUtils.showMessage(context, context.getString(R.string.please_select_vehicle))
            return
        }
        if (NetworkUtils.isNetworkAvailable(context)) {
            if (listener != null) {
                // Applied ids are what cancelFilter restores; the select calls make the adapters
                // show the same ids now.
                setAppliedCompanyId(companyId)
                setAppliedBranchId(branchId)
                setAppliedVehicleId(vehicleId)
                selectCompany(companyId)
                selectBranch(branchId)
                selectVehicle(vehicleId)
                val keys = checkedItems.keys
                val arrVehicles =
                    vehicleId.split(",".toRegex())
                        .dropLastWhile { it.isEmpty() }
                        .toTypedArray()
                for (st in keys) {
                    checkedItems[st]!!.isChecked = listOf(*arrVehicles).contains("" + st)
                }
                // True marks a validated manual apply, unlike the false sent from the status path.
                listener.onItemsChanged(checkedItems, true)
                AppUtils.hideKeyboard(context, binding.searchView)
                if (isShowing) {
                    dismiss()
                }
                refreshSelections()
                updateData(checkedItems, items)
            }
        } else {
            Toast.makeText(
                context, context
                    .getString(R.string.no_internet), Toast.LENGTH_SHORT
            ).show()
        }
    }

    /**
     * Puts all three adapters back to the applied ids, so any check made since the last apply is
     * lost.
     */
    private fun cancelFilter() {
        selectCompany(getAppliedCompanyId())
        selectVehicle(getAppliedVehicleId())
        selectBranch(getAppliedBranchId())
        refreshSelections()
        AppUtils.hideKeyboard(context, binding.searchView)
        if (isShowing) {
            dismiss()
        }
        updateData(checkedItems, items)
    }

    private fun scrollToSelected() {
        // Scrolls only when exactly one company is selected.
        if (companyAdapter.getSelectedCount() == 1) {
            val position = companyAdapter.getSelectedPosition()
            binding.recyclerView.smoothScrollToPosition(position)
        }
    }

    /**
     * Checking every entry first lets the status rows start fully checked: the new status differs
     * from shownStatus, so each row takes its check from the table. The non-apply path then clears
     * the entries that are not among the selected ids.
     */
    fun setStatus(status: String) {
        toast = null
        statusFilter = status
        checkedItems.values.forEach { it.isChecked = true }
        applyFilter(false)
    }

    fun updateData(checkedItems: Hashtable<Int, FilterLiveTrackingCheck>?, items: LiveTrackingItems?) {
        // The !! throws on a null table, so callers must pass one.
        this.checkedItems = checkedItems!!
        this.items = items
        showVehicles(this.checkedItems, searchQuery, statusFilter)
    }

    /**
     * Lists the live vehicles of the status ("all" for every status) and of the checked branches in
     * the object tab, filtered by the search text. A row keeps the check the user gave it; rows new
     * to the list, and all rows after a status change, take their check from [checkedItems]. The
     * company and branch tabs are built from the same vehicles, with the company and branch the
     * report filters know them by.
     */
    private fun showVehicles(checkedItems: Hashtable<Int, FilterLiveTrackingCheck>, query: String, status: String) {
        val vehicles = items?.vehicleList.orEmpty()
        val ids = vehicles.map { it.vehicleId.toString() }
        // Company and branch filter items are rebuilt only when the vehicle id list differs, in
        // order, from the last build.
        if (ids != filterVehicleIds) {
            filterVehicleIds = ids
            setFilterItems(vehicles.map {
                val id = it.vehicleId.toString()
                // Vehicles missing from the application's filter map fall back to company and
                // branch id "0" and the all label.
                val item = knownVehicles()[id]
                VehicleFilterItem(it.vehicleNumber, id, item?.companyId ?: "0", item?.branchId ?: "0", it.vehicleStatus,
                    item?.companyName ?: context.getString(R.string.all), item?.branchName ?: context.getString(R.string.all))
            })
        }
        // With the same status as last time, the checks the user set on the rows are kept by id.
        // On the first call (shownStatus is null) or after a status change, the map is empty and
        // every row takes its check from checkedItems.
        val current = if (status == shownStatus) vehicleAdapter.getItems().associate { it.id to it.isChecked } else emptyMap()
        shownStatus = status
        // A vehicle with an unknown branch counts as branch "0" and is listed only if "0" is among
        // the selected branch ids.
        val branches = branchAdapter.selectedIds.split(",").toSet()
        val rows = vehicles.filter { status.equals("all", ignoreCase = true) || it.vehicleStatus.equals(status, ignoreCase = true) }
            .filter { (knownVehicles()[it.vehicleId.toString()]?.branchId ?: "0") in branches }
            .map {
                val id = it.vehicleId.toString()
                // A row for id 5 left unchecked by the user stays unchecked even if
                // checkedItems[5] is true; a new id 9 takes checkedItems[9], or false when it has
                // no entry.
                CategoryListAdapterHost.Item(id, it.vehicleNumber, current[id] ?: (checkedItems[it.vehicleId]?.isChecked == true))
            }
        vehicleAdapter.replaceItems(ArrayList(rows))
        // The query is applied after the rows are replaced so the rebuilt list stays narrowed.
        vehicleAdapter.filter.filter(query)
    }

    /**
     * Flattens every group of the application's vehicle filter map into one lookup by vehicle id;
     * with duplicate ids, associateBy keeps the last one.
     */
    private fun knownVehicles(): Map<String, VehicleFilterItem> =
        VTSApplication.instance.getVehicleFilterMap().values.flatten().associateBy { it.vehicleId }

    private var shownStatus: String? = null
    private var filterVehicleIds: List<String>? = null

    private fun updateLabels() {
        binding.rbCompany.text =
            context.getString(R.string.company) + " ( " + companyAdapter.getSelectedCount() + " )"
        binding.rbVehicle.text =
            context.getString(R.string.`object`) + " ( " + vehicleAdapter.getSelectedCount() + " )"
        binding.rbBranch.text =
            context.getString(R.string.branch) + " ( " + branchAdapter.getSelectedCount() + " )"
    }

    /**
     * Only the object count changes when a single row is checked, so only that label is rewritten.
     */
    override fun onSelectionChanged() {
        binding.rbVehicle.text =
            context.getString(R.string.`object`) + " ( " + vehicleAdapter.getSelectedCount() + " )"
    }

    override fun dismiss() {
        super.dismiss()
        binding.searchView.setQuery("", false)
        binding.searchView.clearFocus()
        AppUtils.hideKeyboard(context, binding.searchView)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        cancelFilter()
    }

    /**
     * isManualSearch is true after a validated apply and false from the status path.
     */
    interface LiveItemsListener {
        fun onItemsChanged(
            items: Hashtable<Int, FilterLiveTrackingCheck>,
            isManualSearch: Boolean
        )
    }

    /**
     * Every tab switch clears the search and the target adapter's filter. The object tab also
     * rebuilds its rows, so branch changes made on the branch tab take effect there.
     */
    override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
        binding.searchView.setQuery("", false)
        binding.searchView.clearFocus()
        AppUtils.hideKeyboard(context, binding.searchView)
        binding.loader.progressBar.visibility = View.INVISIBLE
        binding.searchView.visibility = View.VISIBLE
        binding.searchHint.visibility = View.VISIBLE
        when (group.checkedRadioButtonId) {
            R.id.rbBranch -> {
                branchAdapter.clearFilter()
                binding.recyclerView.adapter = branchAdapter
            }

            R.id.rbCompany -> {
                companyAdapter.clearFilter()
                binding.recyclerView.adapter = companyAdapter
                binding.recyclerView.post { scrollToSelected() }
            }

            else -> {
                vehicleAdapter.clearFilter()
                binding.recyclerView.adapter = vehicleAdapter
                updateData(checkedItems, items)
            }
        }
        updateLabels()
    }

    /**
     * Counts are refreshed on each show, since selections may have changed while the dialog was
     * hidden.
     */
    override fun show() {
        super.show()
        updateLabels()
    }
}
