package app.base

import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatDialog
import androidx.appcompat.widget.SearchView
import androidx.fragment.app.FragmentActivity
import app.adapters.CategoryListAdapterHost
import app.utils.AppPreferences
import app.vehicle.VehicleFilterItem
import com.welratec.trakzeelocal.R
import welratec.trakzee.extra.VTSApplication

/**
 * Full-screen filter dialog over the company → branch → vehicle lists of the report's vehicles.
 * Checking a company or branch brings in its branches and vehicles; unchecking drops them. The
 * "selected" ids are what the lists show checked; the "applied" ids are those of the last apply,
 * which a cancel restores. At first everything is selected and applied (unless allowAll is off),
 * also when the host hands in "0" for all (the dashboard's ids, as the session's vehicle filter).
 *
 * With loadOnCreate the vehicles come from the app's per-report store (reportId, else all
 * reports), read again on show while it gave none; otherwise the subclass or host hands them in
 * through setFilterItems. The applied vehicle ids are the session's vehicle filter, which the
 * report loaders read; a new dialog, all applied, resets it.
 */
open class BaseFilterDialog(
    val activity: FragmentActivity,
    private val loadOnCreate: Boolean = true,
) : AppCompatDialog(activity, R.style.ReportFilterDialog) {

    /** Told whether the filter is still in its default (never applied) state. */
    fun interface FilterStateListener {
        fun onStateChanged(isDefault: Boolean)
    }

    val companyAdapter = CategoryListAdapterHost { onCompaniesChecked() }
    val branchAdapter = CategoryListAdapterHost { onBranchesChecked() }
    val vehicleAdapter = CategoryListAdapterHost { onVehiclesChecked() }

    /** The activity, under the name the subclasses read it by. */
    protected val mContext: FragmentActivity get() = activity

    var allowAll = true
    var filterStateListener = FilterStateListener { }
    protected var reportId = 0

    private var vehicles: List<VehicleFilterItem>? = null
    private val companyIds = LinkedHashSet<String>()
    private val branchIds = LinkedHashSet<String>()
    private val vehicleIds = LinkedHashSet<String>()
    private var appliedCompanyId = ""
    private var appliedBranchId = ""
    private var appliedVehicleId = ""
    private var defaultFilter = true
    private var dataChangeListener: (() -> Unit)? = null
    private val session = AppPreferences(activity)

    init {
        session.setVehicleFilter("0")
    }

    override fun onStart() {
        super.onStart()
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        if (vehicles.isNullOrEmpty()) refreshSelections() else dataChangeListener?.invoke()
    }

    /** Vehicles of this report from the app's store; all stored vehicles when the report has none. */
    protected open fun loadFilterItems(): List<VehicleFilterItem> {
        val map = VTSApplication.instance.getVehicleFilterMap()
        return map[reportId] ?: map.values.flatten().distinctBy { it.vehicleId }
    }

    /** Replaces the vehicles the lists are built from. */
    fun setFilterItems(list: List<VehicleFilterItem>) {
        vehicles = list
        initSelection()
        refreshSelections()
    }

    private fun ensureLoaded() {
        if (!vehicles.isNullOrEmpty()) return
        vehicles = if (loadOnCreate) loadFilterItems() else emptyList()
        initSelection()
    }

    private fun initSelection() {
        val all = vehicles.orEmpty()
        if (listOf(appliedCompanyId, appliedBranchId, appliedVehicleId).all { it.isEmpty() || it == "0" }) {
            if (!allowAll || all.isEmpty()) return
            appliedCompanyId = all.map { it.companyId }.distinct().joinToString(",")
            appliedBranchId = all.map { it.branchId }.distinct().joinToString(",")
            appliedVehicleId = all.map { it.vehicleId }.distinct().joinToString(",")
        }
        selectCompany(appliedCompanyId)
        selectBranch(appliedBranchId)
        selectVehicle(appliedVehicleId)
    }

    /** Rebuilds the three lists from the selected ids, then tells the data-change listener. */
    fun refreshSelections() {
        ensureLoaded()
        val all = vehicles.orEmpty()
        // A report's own vehicles come without names; the user's vehicles (the store's entry 0) have them.
        val named = VTSApplication.instance.getVehicleFilterMap()[0].orEmpty()
        val companyNames = named.associate { it.companyId to it.companyName }
        val branchNames = named.associate { it.branchId to it.branchName }
        val companies = all.distinctBy { it.companyId }
        companyIds.retainAll(companies.map { it.companyId }.toSet())
        showItems(companyAdapter, companies.map {
            CategoryListAdapterHost.Item(it.companyId, it.companyName.ifBlank { companyNames[it.companyId].orEmpty().ifBlank { it.companyId } }, it.companyId in companyIds)
        })
        val inCompanies = all.filter { it.companyId in companyIds }
        val branches = inCompanies.distinctBy { it.branchId }
        branchIds.retainAll(branches.map { it.branchId }.toSet())
        showItems(branchAdapter, branches.map {
            CategoryListAdapterHost.Item(it.branchId, it.branchName.ifBlank { branchNames[it.branchId].orEmpty().ifBlank { it.branchId } }, it.branchId in branchIds)
        })
        val inBranches = inCompanies.filter { it.branchId in branchIds }.distinctBy { it.vehicleId }
        vehicleIds.retainAll(inBranches.map { it.vehicleId }.toSet())
        showItems(vehicleAdapter, inBranches.map {
            CategoryListAdapterHost.Item(it.vehicleId, it.vehicleNo, it.vehicleId in vehicleIds)
        })
        dataChangeListener?.invoke()
    }

    /** Same rows as shown: only the check marks change, so a search in progress stays. */
    private fun showItems(adapter: CategoryListAdapterHost, items: List<CategoryListAdapterHost.Item>) {
        val current = adapter.getFilteredItems()
        if (current.map { it.id } == items.map { it.id }) {
            current.forEachIndexed { index, item -> item.isChecked = items[index].isChecked }
            adapter.notifyDataSetChanged()
        } else {
            adapter.replaceItems(ArrayList(items))
        }
    }

    private fun checkedIds(adapter: CategoryListAdapterHost): Set<String> =
        adapter.getFilteredItems().filter { it.isChecked }.map { it.id }.toSet()

    private fun onCompaniesChecked() {
        val checked = checkedIds(companyAdapter)
        val added = checked - companyIds
        companyIds.clear()
        companyIds.addAll(checked)
        vehicles.orEmpty().filter { it.companyId in added }.forEach {
            branchIds.add(it.branchId)
            vehicleIds.add(it.vehicleId)
        }
        refreshSelections()
    }

    private fun onBranchesChecked() {
        val checked = checkedIds(branchAdapter)
        val added = checked - branchIds
        branchIds.clear()
        branchIds.addAll(checked)
        vehicles.orEmpty().filter { it.branchId in added && it.companyId in companyIds }.forEach { vehicleIds.add(it.vehicleId) }
        refreshSelections()
    }

    private fun onVehiclesChecked() {
        vehicleIds.clear()
        vehicleIds.addAll(checkedIds(vehicleAdapter))
        dataChangeListener?.invoke()
    }

    /** Called after the lists are rebuilt and each time the dialog is shown (e.g. to update counts). */
    fun setOnDataChangeListener(listener: () -> Unit) {
        dataChangeListener = listener
    }

    private fun split(ids: String): List<String> = ids.split(",").map { it.trim() }.filter { it.isNotEmpty() }

    fun selectCompany(ids: String) {
        companyIds.clear()
        companyIds.addAll(split(ids))
    }

    fun selectBranch(ids: String) {
        branchIds.clear()
        branchIds.addAll(split(ids))
    }

    fun selectVehicle(ids: String) {
        vehicleIds.clear()
        vehicleIds.addAll(split(ids))
    }

    fun setAppliedCompanyId(ids: String) {
        appliedCompanyId = ids
    }

    fun getAppliedCompanyId(): String = appliedCompanyId

    fun setAppliedBranchId(ids: String) {
        appliedBranchId = ids
    }

    fun getAppliedBranchId(): String = appliedBranchId

    fun setAppliedVehicleId(ids: String) {
        appliedVehicleId = ids
        session.setVehicleFilter(ids)
    }

    fun getAppliedVehicleId(): String = appliedVehicleId

    fun setDefaultFilter(isDefault: Boolean) {
        defaultFilter = isDefault
    }

    fun isDefaultFilter(): Boolean = defaultFilter

    fun setupSearchView(searchView: SearchView) {
        searchView.setIconifiedByDefault(false)
        searchView.queryHint = context.getString(R.string.report_filter_search)
    }

    /** Shows or hides the layout's `progressBar`, if it has one. */
    fun setProgressVisible(visible: Boolean) {
        findViewById<View>(R.id.progressBar)?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    // Names callers use (aliases of the members above).
    fun interface FilterResultSender {
        fun sendResult(isDefault: Boolean)
    }
    val filterResultListener: FilterResultSender get() = FilterResultSender { filterStateListener.onStateChanged(it) }
    val stagedCompanyId: String get() = getAppliedCompanyId()
    val stagedBranchId: String get() = getAppliedBranchId()
    fun setOnCountChanged(listener: () -> Unit) = setOnDataChangeListener(listener)
    fun setPendingChanges(pending: Boolean) = setDefaultFilter(pending)
    fun stageCompanySelection(ids: String) = setAppliedCompanyId(ids)
    fun stageBranchSelection(ids: String) = setAppliedBranchId(ids)
    fun isSelectionComplete(): Boolean = isDefaultFilter()
    // (D) more names the filter dialogs use.
    fun interface StateUpdater {
        fun update(isDefault: Boolean)
    }
    @JvmName("activityOf") fun getActivity(): FragmentActivity = activity
    fun activityContext(): FragmentActivity = activity
    fun hostActivity(): FragmentActivity = activity
    @JvmName("companyAdapterOf") fun getCompanyAdapter() = companyAdapter
    @JvmName("branchAdapterOf") fun getBranchAdapter() = branchAdapter
    @JvmName("vehicleAdapterOf") fun getVehicleAdapter() = vehicleAdapter
    fun objectAdapter() = vehicleAdapter
    fun companyAdapter() = companyAdapter
    fun branchAdapter() = branchAdapter
    fun vehicleAdapter() = vehicleAdapter
    fun activity() = activity
    fun loadData() = refreshSelections()
    fun savedCompanyIds(): String = getAppliedCompanyId()
    fun savedBranchIds(): String = getAppliedBranchId()
    fun savedObjectIds(): String = getAppliedVehicleId()
    fun savedCompany(): String = getAppliedCompanyId()
    fun savedBranch(): String = getAppliedBranchId()
    /** The apply button's enabled state, reported to [filterStateListener]. */
    inner class ApplyButton {
        var isEnabled: Boolean
            get() = isDefaultFilter()
            set(value) = filterStateListener.onStateChanged(value)
    }
    fun applyButton() = ApplyButton()
    fun refreshFilterData() = refreshSelections()
    fun refreshDialogState() = refreshSelections()
    fun refreshAdapters() = refreshSelections()
    fun reloadLists() = refreshSelections()
    fun updateView() = refreshSelections()
    fun setOnLoaded(listener: () -> Unit) = setOnDataChangeListener(listener)
    fun setOnShownListener(listener: () -> Unit) = setOnDataChangeListener(listener)
    fun setOnSelectionUpdated(listener: () -> Unit) = setOnDataChangeListener(listener)
    fun setOnDataLoadedListener(listener: () -> Unit) = setOnDataChangeListener(listener)
    fun setResetCallback(listener: () -> Unit) = setOnDataChangeListener(listener)
    fun setRestoreAction(listener: () -> Unit) = setOnDataChangeListener(listener)
    fun setSelectedCompanyId(ids: String) = selectCompany(ids)
    fun setSelectedBranchId(ids: String) = selectBranch(ids)
    fun setCompanyIds(ids: String) = selectCompany(ids)
    fun setBranchIds(ids: String) = selectBranch(ids)
    fun setCompany(ids: String) = selectCompany(ids)
    fun setBranch(ids: String) = selectBranch(ids)
    fun selectCompanies(ids: String) = selectCompany(ids)
    fun selectBranches(ids: String) = selectBranch(ids)
    fun selectObjects(ids: String) = selectVehicle(ids)
    fun restoreCompanyId(ids: String) = selectCompany(ids)
    fun restoreBranchId(ids: String) = selectBranch(ids)
    fun restoreObjectId(ids: String) = selectVehicle(ids)
    fun setSavedCompany(ids: String) = setAppliedCompanyId(ids)
    fun setSavedBranch(ids: String) = setAppliedBranchId(ids)
    fun setSavedCompanyId(ids: String) = setAppliedCompanyId(ids)
    fun setSavedBranchId(ids: String) = setAppliedBranchId(ids)
    fun setSavedVehicleId(ids: String) = setAppliedVehicleId(ids)
    fun saveCompanyIds(ids: String) = setAppliedCompanyId(ids)
    fun saveBranchIds(ids: String) = setAppliedBranchId(ids)
    fun saveObjectIds(ids: String) = setAppliedVehicleId(ids)
    fun persistCompanyId(ids: String) = setAppliedCompanyId(ids)
    fun persistBranchId(ids: String) = setAppliedBranchId(ids)
    fun persistObjectId(ids: String) = setAppliedVehicleId(ids)
    val savedCompany: String get() = getAppliedCompanyId()
    val savedBranch: String get() = getAppliedBranchId()
    val savedCompanyId: String get() = getAppliedCompanyId()
    val savedBranchId: String get() = getAppliedBranchId()
    val savedObjectId: String get() = getAppliedVehicleId()
    val savedCompanyIds: String get() = getAppliedCompanyId()
    val savedBranchIds: String get() = getAppliedBranchId()
    val savedObjectIds: String get() = getAppliedVehicleId()
    @JvmName("savedCompanyIdsOf") fun getSavedCompanyIds(): String = getAppliedCompanyId()
    @JvmName("savedBranchIdsOf") fun getSavedBranchIds(): String = getAppliedBranchId()
    fun setFirstLoad(isFirst: Boolean) = setDefaultFilter(isFirst)
    fun isFirstLoad(): Boolean = isDefaultFilter()
    fun setLoading(isLoading: Boolean) = setDefaultFilter(isLoading)
    fun isSelectionAllowed(): Boolean = isDefaultFilter()
    fun isFilterApplied(): Boolean = isDefaultFilter()
    fun getApplyState() = StateUpdater { filterStateListener.onStateChanged(it) }
    fun defaultFilterState() = StateUpdater { filterStateListener.onStateChanged(it) }
    @JvmName("filterStateListenerOf") fun getFilterStateListener() = filterStateListener
    fun setSearchView(searchView: SearchView) = setupSearchView(searchView)
    fun showToast(message: String?) = app.utils.AppUtils.showMessage(context, message)
}
