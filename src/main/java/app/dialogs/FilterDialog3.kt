/*
 * A filter dialog where the user picks companies, branches and a rent status, then hands the
 * choice to a FilterIntegration listener. The radio group decides which adapter the single
 * RecyclerView shows, and the search view filters whichever list adapter is active. Branches are
 * fetched from the network by loadBranches for the companies selected at that moment, each time
 * the branch tab is opened or shown. Applying checks the selection, records savedBranchIds and
 * selectedCompany, notifies the listener and rebuilds the company list. Cancel and back rebuild it
 * from snapshotItems, which setFilterItems retakes on every call.
 */
package app.dialogs

import android.text.Editable
import android.text.TextWatcher
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.Filter
import android.widget.ImageView
import android.widget.RadioGroup
import android.widget.Toast

import androidx.appcompat.widget.SearchView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager

import app.api.ApiClientProvider
import app.api.ApiResponse
import app.api.isSuccess
import app.api.MobileApiService
import app.errors.ErrorHandler
import app.map.Resource

import app.layout.binding.FilterDialogBinding4

import adapters.BranchFilterAdapter
import adapters.CompanyFilterAdapter
import adapters.RadioFilterAdapter2

import com.kaopiz.kprogresshud.KProgressHUD
import com.welratec.trakzeelocal.R

import app.utils.AppPreferences
import app.utils.AppUtils
import app.utils.NetworkUtils

import welratec.trakzee.extra.VTSApplication
import welratec.trakzee.models.BranchItem
import welratec.trakzee.models.FilterItems
import welratec.trakzee.models.VehicleData

import java.util.Locale
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * The dialog acts as its own listener for company selection counts, branch check changes and tab
 * switches, so all cross-tab state lives in the fields below.
 */
class FilterDialog3(private val activity: FragmentActivity, themeResId: Int) : androidx.appcompat.app.AppCompatDialog(
    activity,
    themeResId
), CompanyFilterAdapter.SelectionListener, BranchFilterAdapter.OnChildCheckChangeListener,
    RadioGroup.OnCheckedChangeListener, TextWatcher {
    private val binding = FilterDialogBinding4.inflate(LayoutInflater.from(activity))
    /**
     * Sorted company list most recently passed to setFilterItems; the search close button refills
     * the company adapter from it.
     */
    private var filterItems: ArrayList<FilterItems> = arrayListOf()
    /**
     * Deep copy of filterItems taken at the end of each setFilterItems call; restoreSelection
     * rebuilds the list from it.
     */
    private var snapshotItems: ArrayList<FilterItems> = arrayListOf()
    /**
     * Branches from the latest loadBranches response; each response and each error clears it
     * first.
     */
    private var branchItems: ArrayList<BranchItem> = arrayListOf()
    private var integration: FilterIntegration? = null
    /**
     * Comma-separated branch ids recorded at the last successful apply; restoreSelection copies
     * them back into branchIds.
     */
    private var savedBranchIds = ""
    /**
     * Updated from the branch adapter on every check change; loadBranches splits it on commas to
     * re-check branches after a reload.
     */
    private var branchIds = ""
    /**
     * Holds the rent status adapter's selected item; show and restoreSelection push it back into
     * that adapter.
     */
    private var selectedCompany = ""
    private var progressHud: KProgressHUD? = null
    private var companyAdapter: CompanyFilterAdapter? = null
    private var branchAdapter: BranchFilterAdapter? = null
    private var rentStatusAdapter: RadioFilterAdapter2
    private var session: AppPreferences

    init {
        // Not cancelable, so the dialog closes only through apply, the navigation icon or the back
        // handling below, each of which settles the selection state.
        setCancelable(false)
        setContentView(binding.root)

        filterItems = arrayListOf()
        // Spinner shown while branches load, with no dimming and no cancel by touch.
        progressHud = KProgressHUD.create(activity)
            .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
            .setCancellable(false)
            .setAnimationSpeed(2)
            .setDimAmount(0.0f)

        // Registered before rbCompany is checked at the end of init, so that check reaches
        // onCheckedChanged and attaches the company adapter.
        this.binding.radioGroup.setOnCheckedChangeListener(this)
        val layoutManager = LinearLayoutManager(activity)
        this.binding.recyclerView.layoutManager = layoutManager

        companyAdapter = CompanyFilterAdapter(activity)
        branchAdapter = BranchFilterAdapter(activity)

        rentStatusAdapter = RadioFilterAdapter2(activity)
        // Seeds selectedCompany from the adapter's initial selection, so a cancel before any apply
        // restores that value.
        selectedCompany = rentStatusAdapter.selectedItem
        session = AppPreferences(activity)
        // The search view's inner text field and close button are looked up by id; the non-null
        // assertions throw if the layout lacks them.
        val editText = binding.searchView.findViewById<EditText>(cn.nodemedia.R.id.search_src_text)!!
        val imageView = binding.searchView.findViewById<ImageView>(cn.nodemedia.R.id.search_close_btn)!!
        // Adds 17dp of left padding converted to pixels, for example 34px on a density of 2.0.
        editText.setPadding(
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                17f,
                activity.resources.displayMetrics
            ).toInt(), 0, 0, 0
        )
        binding.searchView.setOnQueryTextListener(SearchQueryListener())

        // The close button clears the query without submitting it and reloads the active list
        // adapter with its full, unfiltered items.
        imageView.setOnClickListener { v: View? ->
            binding.searchView.setQuery("", false)
            if (this@FilterDialog3.binding.radioGroup.checkedRadioButtonId == R.id.rbCompany) {
                companyAdapter?.setItems(filterItems)
            } else if (binding.radioGroup.checkedRadioButtonId == R.id.rbBranch) {
                branchAdapter?.setItems(branchItems)
            }
        }
        companyAdapter?.setSelectionListener(this)
        branchAdapter?.setChildCheckListener(this)
        // The extractors supply the text each adapter's search filter matches against.
        companyAdapter?.addFilters(CompanyNameExtractor())
        branchAdapter?.addFilters(BranchNameExtractor())

        val toolbar = this.binding.toolbarContainer.toolbar
        toolbar.title = activity.getString(R.string.filter)

        this.binding.toolbarContainer.toolbar.inflateMenu(R.menu.menu_filter_apply)
        // Returning false leaves the click unconsumed; only the apply item triggers anything.
        this.binding.toolbarContainer.toolbar.setOnMenuItemClickListener { item: MenuItem? ->
            if (item!!.getItemId() == R.id.menu_apply) {
                applySelection()
            }
            false
        }

        // The navigation icon works as cancel, discarding unapplied changes.
        this.binding.toolbarContainer.toolbar.setNavigationOnClickListener { v: View? ->
            restoreSelection()
        }

        // Wrapping the repository list in a new ArrayList lets setFilterItems sort it without
        // reordering the repository's own list.
        val testModels = VTSApplication.getRepository().filterItems
        setFilterItems(ArrayList<FilterItems>(testModels))
        // Fires onCheckedChanged, which puts the company adapter into the RecyclerView.
        binding.rbCompany.setChecked(true)
    }

    /**
     * Makes the company search match against companyName.
     */
    class CompanyNameExtractor : BaseRecyclerAdapter.TextExtractor<FilterItems> {
        override fun apply(item: FilterItems): String {
            return item.companyName
        }
    }

    /**
     * Makes the branch search match against branchName.
     */
    class BranchNameExtractor : BaseRecyclerAdapter.TextExtractor<BranchItem> {
        override fun apply(item: BranchItem): String {
            return item.branchName
        }
    }

    /**
     * Submitting a query only hides the keyboard; each text change filters the adapter of the
     * checked tab, and the rent status tab ignores the query.
     */
    private inner class SearchQueryListener :
        SearchView.OnQueryTextListener {
        override fun onQueryTextSubmit(query: String?): Boolean {
            AppUtils.hideKeyboard(activity, binding.searchView)
            return true
        }

        override fun onQueryTextChange(query: String?): Boolean {
            if (binding.radioGroup.getCheckedRadioButtonId() == R.id.rbCompany) {
                val adapter: CompanyFilterAdapter = companyAdapter ?: return true
                adapter.filter?.filter(query, FilterCompleteListener())
            } else if (binding.radioGroup.getCheckedRadioButtonId() == R.id.rbBranch) {
                val adapter: BranchFilterAdapter = branchAdapter ?: return true
                adapter.filter?.filter(query, FilterCompleteListener())
            }
            return true
        }
    }

    /**
     * Shows the empty-state text when a filter pass leaves zero rows and hides it otherwise.
     */
    private inner class FilterCompleteListener : Filter.FilterListener {
        override fun onFilterComplete(count: Int) {
            if (count == 0) binding.emptyState.emptyText.visibility = View.VISIBLE
            else binding.emptyState.emptyText.visibility = View.GONE
        }
    }

    /**
     * Receives the selected company and branch id strings and the rent status adapter's selected
     * position.
     */
    interface FilterIntegration {
        fun onFilterApplied(
            companyId: String,
            branchId: String,
            rentalType: Int
        )
    }

    /**
     * Lowercases with the default locale, so names differing only in case sort together.
     */
    private fun compareCompanyNames(item1: FilterItems, item2: FilterItems): Int {
        val sName1 = item1.companyName.lowercase(Locale.getDefault())
        val sName2 = item2.companyName.lowercase(Locale.getDefault())
        return sName1.compareTo(sName2)
    }

    /**
     * Places companyId 0 ahead of the rest: with item1 id 0 and item2 id 5, false.compareTo(true)
     * gives -1, so item1 sorts first.
     */
    private fun compareZeroIdLast(item1: FilterItems, item2: FilterItems): Int {
        val isZero1 = item1.companyId == 0
        val isZero2 = item2.companyId == 0
        return isZero2.compareTo(isZero1)
    }

    /**
     * Scrolls only when exactly one company is selected, bringing that row into view.
     */
    private fun scrollToCompanyPosition() {
        if (companyAdapter != null) {
            if (companyAdapter?.selectedCount == 1) {
                binding.recyclerView.smoothScrollToPosition(companyAdapter?.findFirstSelectedIndex()!!)
            }
        }
    }

    /**
     * Sorts the caller's list in place, installs it as the company list and retakes the restore
     * snapshot.
     */
    fun setFilterItems(testModels: ArrayList<FilterItems>) {
        if (companyAdapter != null) {
            companyAdapter!!.clearItems()
        }
        if (branchAdapter != null) {
            branchAdapter!!.clearItems()
        }

        // Both sorts are stable, so after the second one companies with id 0 come first and each
        // group keeps the alphabetical order from the first.
        testModels.sortWith(Comparator { item1, item2 -> compareCompanyNames(item1, item2) })
        testModels.sortWith(Comparator { item1, item2 -> compareZeroIdLast(item1, item2) })
        filterItems = testModels
        companyAdapter?.setItems(testModels)
        // Posted so the scroll runs after the RecyclerView has taken in the new items.
        binding.recyclerView.post { this.scrollToCompanyPosition() }
        // Independent copy used to restore the selection on cancel
        snapshotItems = arrayListOf()
        for (items in filterItems) {
            val vehicleData: ArrayList<VehicleData> = arrayListOf()
            for (data in items.vehicleData) {
                vehicleData.add(
                    VehicleData(
                        data.isVehicle,
                        data.vehicleId,
                        data.vehicleNo,
                        data.status
                    )
                )
            }
            val filterItems = FilterItems(
                items.companyName,
                items.companyId,
                items.isCompany,
                vehicleData
            )
            snapshotItems.add(filterItems)
        }
    }

    fun setIntegration(integration: FilterIntegration) {
        this.integration = integration
    }

    /**
     * Called on company selection changes; refreshes both tab counts.
     */
    override fun onCountChanged(count: Boolean) {
        this.updateLabels()
    }

    fun setSelectedCompany(sSelected: String) {
        selectedCompany = sSelected
    }

    /**
     * Produces labels such as "Company ( 3 )"; a null adapter prints null as the count.
     */
    private fun updateLabels() {
        binding.rbCompany.text =
            activity.getString(R.string.company) + " ( " + companyAdapter?.selectedCount + " )"
        binding.rbBranch.text =
            activity.getString(R.string.branch) + " ( " + branchAdapter?.selectedCount + " )"
    }

    /**
     * Each opening discards any unapplied rent status choice and, if the branch tab is still
     * checked, reloads branches for the current company selection.
     */
    override fun show() {
        super.show()
        // Opening the dialog resets the rent status selection to selectedCompany.
        rentStatusAdapter.setSelectedValue(selectedCompany)
        updateLabels()
        updateVisibility()
        if (binding.rbBranch.isChecked) {
            val companySequence = companyAdapter?.selectedCompanyIds
            if (companySequence == null || companySequence.isEmpty()) {
                branchAdapter?.clearItems()
            } else {
                loadBranches()
            }
        }
    }

    /**
     * Only the search view changes on the rent status tab; the RecyclerView stays visible because
     * it shows the rent status adapter there.
     */
    private fun updateVisibility() {
        val visibility: Int
        if (binding.radioGroup.getCheckedRadioButtonId() != R.id.rbRentStatus) {
            visibility = View.VISIBLE
            binding.searchView.visibility = View.VISIBLE
            binding.recyclerView.visibility = visibility
        } else {
            visibility = View.GONE
            binding.searchView.visibility = visibility
        }
    }

    /**
     * Clears the query and focus after closing, so the next opening starts without a search term
     * or keyboard.
     */
    override fun dismiss() {
        super.dismiss()
        binding.searchView.setQuery("", false)
        binding.searchView.clearFocus()
        AppUtils.hideKeyboard(context, binding.searchView)
    }

    /**
     * Back is treated like cancel: the selection is restored from the snapshot before the dialog
     * closes.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        restoreSelection()
        this.dismiss()
    }

    /**
     * Every tab switch clears the search, hides the keyboard and the empty-state text, then swaps
     * the RecyclerView's adapter.
     */
    override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
        binding.searchView.setQuery("", false)
        binding.searchView.clearFocus()
        AppUtils.hideKeyboard(context, binding.searchView)
        binding.emptyState.emptyText.visibility = View.INVISIBLE
        // Only the filter radio group with id rgGrpFilter is handled.
        if (group!!.getId() == R.id.rgGrpFilter) {
            binding.searchView.visibility = View.VISIBLE
            binding.recyclerView.visibility = View.VISIBLE
            val checkId = group.checkedRadioButtonId
            if (checkId == R.id.rbCompany) {
                // Resets the company filter so the list shows all companies again after a search
                // on another tab.
                companyAdapter?.resetFilter()
                binding.recyclerView.adapter = companyAdapter
                updateLabels()
                if (companyAdapter != null) {
                    if (companyAdapter?.selectedCount == 1) {
                        binding.recyclerView.smoothScrollToPosition(companyAdapter?.findFirstSelectedIndex()!!)
                    }
                }
            } else if (checkId == R.id.rbBranch) {
                branchAdapter?.resetFilter()
                binding.recyclerView.adapter = branchAdapter
                // Branches depend on the selected companies: with none selected the branch list is
                // emptied rather than fetched.
                val companyIds = companyAdapter?.selectedCompanyIds
                if (companyIds == null || companyIds.isEmpty()) {
                    branchAdapter?.clearItems()
                } else {
                    loadBranches()
                }
                if (branchAdapter != null) {
                    if (branchAdapter?.selectedCount == 1) {
                        binding.recyclerView.smoothScrollToPosition(branchAdapter?.findFirstSelectedIndex()!!)
                    }
                }
            }else if(checkId == R.id.rbRentStatus)
            {
                // The rent status list has no search, so the search view is hidden.
                binding.recyclerView.adapter = rentStatusAdapter
                binding.searchView.visibility = View.GONE
            }
        }
    }

    override fun afterTextChanged(s: Editable?) {
    }

    override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
    }

    /**
     * Mirrors onQueryTextChange, filtering the adapter of the checked tab and reporting the result
     * count to FilterCompleteListener.
     */
    override fun onTextChanged(string: CharSequence, p1: Int, p2: Int, p3: Int) {
        if (binding.radioGroup.getCheckedRadioButtonId() == R.id.rbCompany) {
            companyAdapter?.filter?.filter(string, FilterCompleteListener())
        } else if (binding.radioGroup.getCheckedRadioButtonId() == R.id.rbBranch) {
            branchAdapter?.filter?.filter(string.toString(), FilterCompleteListener())
        }
    }

    /**
     * Keeps the branch tab count current and caches the checked ids so a later branch reload can
     * re-check them.
     */
    override fun onChildCheckChanged() {
        binding.rbBranch.text =
            activity.getString(R.string.branch) + " ( " + branchAdapter?.selectedCount + " )"
        branchIds = branchAdapter?.selectedBranchIds!!
    }

    /**
     * The local companyIds and branchIds shadow the fields; an empty string from either adapter
     * blocks the apply with a message.
     */
    private fun applySelection() {
        val companyIds = companyAdapter?.selectedCompanyIds
        val branchIds = branchAdapter?.selectedBranchIds
        if (companyIds == "") {
            AppUtils.showMessage(context, context.getString(R.string.please_select_company))
            return
        }

        if (branchIds == "") {
            AppUtils.showMessage(context, context.getString(R.string.please_select_branch))
            return
        }

        // When offline, nothing is recorded or sent and only a toast is shown.
        if (NetworkUtils.isOnline(context)) {
            // Applied values are recorded here. restoreSelection reads savedBranchIds and
            // re-applies selectedCompany.
            savedBranchIds = this.branchIds
            selectedCompany = rentStatusAdapter.selectedItem
            if (integration != null) {
                integration!!.onFilterApplied(
                    companyIds!!,
                    branchIds!!,
                    rentStatusAdapter.selectedPosition
                )
            }
            AppUtils.hideKeyboard(context, binding.searchView)
            if (this.isShowing()) {
                this.dismiss()
            }

            // Rebuilds the list from a deep copy and passes it to setFilterItems, which re-sorts
            // it and retakes snapshotItems, so a later cancel returns to this applied state.
            val copiedItems: ArrayList<FilterItems> = arrayListOf()
            for (items in this.filterItems) {
                val vehicleData: ArrayList<VehicleData> = arrayListOf()
                for (data in items.vehicleData) {
                    vehicleData.add(
                        VehicleData(
                            data.isVehicle,
                            data.vehicleId,
                            data.vehicleNo,
                            data.status
                        )
                    )
                }
                val filterItem = FilterItems(
                    items.companyName,
                    items.companyId,
                    items.isCompany,
                    vehicleData
                )
                copiedItems.add(filterItem)
            }
            // Cleared only after the copies are taken, since the loop above reads from this list.
            this.filterItems.clear()
            this.setFilterItems(copiedItems)
            updateLabels()
        } else {
            Toast.makeText(
                context,
                context.getString(R.string.no_internet),
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    /**
     * Returns to the last applied state: rent status from selectedCompany, branch ids from
     * savedBranchIds and companies from a fresh copy of snapshotItems.
     */
    private fun restoreSelection() {
        rentStatusAdapter.setSelectedValue(selectedCompany)
        val copiedItems: ArrayList<FilterItems> = arrayListOf()
        for (items in snapshotItems) {
            val vehicleData: ArrayList<VehicleData> = arrayListOf()
            for (data in items.vehicleData) {
                vehicleData.add(
                    VehicleData(
                        data.isVehicle,
                        data.vehicleId,
                        data.vehicleNo,
                        data.status
                    )
                )
            }
            val filterItem =
                FilterItems(items.companyName, items.companyId, items.isCompany, vehicleData)
            copiedItems.add(filterItem)
        }
        // Restoring branchIds makes the next branch load re-check the applied branches instead of
        // the discarded ones.
        branchIds = savedBranchIds
        setFilterItems(copiedItems)
        AppUtils.hideKeyboard(context, binding.searchView)
        if (this.isShowing()) {
            this.dismiss()
        }
    }

    /**
     * Builds a Retrofit client from the session's base URL, user and project, then requests
     * branches for the selected companies on the io scheduler and handles the result on the main
     * thread.
     */
    private fun loadBranches() {
        if (NetworkUtils.isOnline(activity)) {
            progressHud?.show()
            val apiClient = ApiClientProvider
                .provideRetrofit(session.baseUrl, session.userId, session.projectId)
            val apiService = apiClient.create(MobileApiService::class.java)
            val call =
                apiService.getBranch(session.userId, companyAdapter?.selectedCompanyIds)
            call
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<ApiResponse<ArrayList<BranchItem>>> {
                    override fun onError(e: Throwable) {
                        progressHud?.dismiss()
                        // On failure the branch list and adapter are emptied and the counts
                        // refreshed before the error is passed to ErrorHandler.
                        branchItems.clear()
                        branchAdapter?.clearItems()
                        updateLabels()
                        ErrorHandler.handle(Resource.Error(e), activity)
                    }

                    override fun onNext(response: ApiResponse<ArrayList<BranchItem>>) {
                        progressHud?.dismiss()
                        // When the response is unsuccessful or has no data, branchItems is emptied
                        // but the adapter keeps its previous items.
                        branchItems.clear()
                        if (response.isSuccess) {
                            response.data?.let {
                                branchItems.addAll(it)
                                // Re-check the branches that were selected before
                                if (branchIds.isNotEmpty()) {
                                    // For example, branchIds "4,9" splits into "4" and "9"; each
                                    // branch whose branchId is in that list is checked and all
                                    // others are unchecked.
                                    val savedIds = branchIds.split(",")
                                    for (item in branchItems) {
                                        item.isBranch = savedIds.contains(item.branchId)
                                    }
                                }
                                branchAdapter?.setItems(branchItems)
                                updateLabels()
                            }
                        }
                    }

                    override fun onComplete() {
                    }

                    override fun onSubscribe(d: Disposable) {
                    }
                })
        } else {
            // Offline, the spinner is dismissed and no branches are requested.
            progressHud?.dismiss()
        }
    }
}
