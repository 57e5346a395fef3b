/*
 * Shows a non-cancelable filter dialog with three tabs (company, branch, vehicle model) that share
 * one RecyclerView and one search box. The radio group swaps which adapter is attached and clears
 * the search. Companies come from the application-wide filter items through setFilterItems, which
 * sorts them and keeps a deep copy. Branches and vehicle models are fetched from the API when
 * their tab opens or the dialog is shown, and earlier selections are re-checked from
 * comma-separated id strings. Apply validates each tab, hands the id strings to
 * IntegrationCallback and closes the dialog. The navigation icon or back calls resetFilter, which
 * restores the copy and the id snapshots.
 */
package app.dialogs

import android.text.Editable
import android.text.TextWatcher
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.Filter
import android.widget.ImageView
import android.widget.RadioGroup
import android.widget.Toast
import androidx.appcompat.app.AppCompatDialog
import androidx.appcompat.widget.SearchView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import app.api.ApiClientProvider
import app.api.ApiResponse
import app.api.isSuccess
import app.api.MobileApiService
import app.dashboard.FilterViewModel
import app.layout.binding.FilterDialogBinding3
import adapters.BranchFilterAdapter
import adapters.CompanyFilterAdapter
import adapters.FilterCheckAdapter
import com.kaopiz.kprogresshud.KProgressHUD
import com.welratec.trakzeelocal.R
import welratec.trakzee.models.CheckItem
import welratec.trakzee.extra.VTSApplication
import welratec.trakzee.models.BranchItem
import welratec.trakzee.models.FilterItems
import welratec.trakzee.models.VehicleData
import app.utils.AppPreferences
import app.utils.AppUtils
import app.utils.NetworkUtils
import java.util.Locale
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers

class FilterDialog(activity: FragmentActivity, themeResId: Int) : AppCompatDialog(activity, themeResId), RadioGroup.OnCheckedChangeListener, TextWatcher,
    CompanyFilterAdapter.SelectionListener, BranchFilterAdapter.OnChildCheckChangeListener,
    FilterCheckAdapter.SelectionChangeListener {
    /**
     * Kept for string lookups, the activity-scoped ViewModel, network checks and the adapters,
     * which all take the activity rather than the dialog context.
     */
    private val activity = activity
    /**
     * Inflated with the dialog's context when the property initialises, before init runs, so init
     * can pass its root to setContentView.
     */
    private val binding: FilterDialogBinding3 = FilterDialogBinding3.inflate(LayoutInflater.from(context))
    private var viewModel: FilterViewModel? = null
    private var companies: ArrayList<FilterItems> = arrayListOf()
    private var integration: IntegrationCallback? = null
    private var progressHud: KProgressHUD? = null
    /**
     * Deep copy of companies, rebuilt by each setFilterItems call; resetFilter rebuilds the
     * visible list from it, so edits made after the last setFilterItems are discarded.
     */
    private var companyCopies: ArrayList<FilterItems> = arrayListOf()
    private var companyAdapter: CompanyFilterAdapter? = null
    private var branches: ArrayList<BranchItem> = arrayListOf()
    private var branchAdapter: BranchFilterAdapter? = null
    private var vehicleModels: ArrayList<CheckItem> = arrayListOf()
    private var vehicleModelAdapter: FilterCheckAdapter? = null
    private lateinit var repository: AppPreferences
    /**
     * Value branchIds had at the last applyFilter call, including calls that then fail validation;
     * resetFilter copies it back.
     */
    private var pendingBranchIds = ""
    /**
     * Live comma-separated branch selection kept current by onChildCheckChanged; loadBranches
     * splits it to re-check rows after a reload.
     */
    private var branchIds = ""
    private var pendingModelIds = ""
    /**
     * Live comma-separated vehicle model selection kept current by onSelectionChanged();
     * loadVehicleModels splits it to re-check rows.
     */
    private var vehicleModelIds = ""
    /**
     * True until a successful apply; nothing in this class sets it back to true, so later resets
     * pass false to setResetEnabled.
     */
    private var pendingReset = true

    init {
        // With the dialog not cancelable, back and outside touches do not close it on their own;
        // onBackPressed below closes it through resetFilter.
        setCancelable(false)
        setContentView(binding.root)

        // Scoped to the activity, so the reset-enabled flag written in resetFilter is visible to
        // other users of that ViewModel.
        viewModel = ViewModelProvider(activity).get(FilterViewModel::class.java)
        companies = arrayListOf()
        // Spinner with no dimming that the user cannot cancel; both loaders show it and dismiss it
        // in onNext or onError.
        progressHud = KProgressHUD.create(activity)
            .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
            .setCancellable(false)
            .setAnimationSpeed(2)
            .setDimAmount(0.0f)

        binding.radioGroup.setOnCheckedChangeListener(this)
        val layoutManager = LinearLayoutManager(activity)
        binding.recyclerView.layoutManager = layoutManager
        companyAdapter = CompanyFilterAdapter(activity)
        branchAdapter = BranchFilterAdapter(activity)
        vehicleModelAdapter = FilterCheckAdapter(activity)

        repository = AppPreferences(activity)

        // Both lookups use !!, so construction throws if the SearchView layout has no views with
        // these ids.
        val searchText = binding.searchView.findViewById<EditText>(cn.nodemedia.R.id.search_src_text)!!
        val closeButton = binding.searchView.findViewById<ImageView>(cn.nodemedia.R.id.search_close_btn)!!

        // 17dp converted to pixels for the current screen density, then truncated; at density 2.0
        // this gives 34 pixels of left padding.
        val padding = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            17f,
            activity.resources.displayMetrics
        ).toInt()
        searchText.setPadding(padding, 0, 0, 0)

        binding.searchView.setOnQueryTextListener(SearchQueryListener())

        // Clearing the query restores the full list of the selected tab
        closeButton.setOnClickListener {
            // Submit is false, so onQueryTextSubmit does not run; the explicit setItems below puts
            // the tab's full list back in its adapter.
            binding.searchView.setQuery("", false)
            when (binding.radioGroup.checkedRadioButtonId) {
                R.id.rbCompany -> companyAdapter?.setItems(companies)
                R.id.rbBranch -> branchAdapter?.setItems(branches)
                R.id.rbVehicleModel -> vehicleModelAdapter?.setItems(vehicleModels)
            }
        }

        // Each adapter reports selection changes back here, where the tab labels and the live id
        // strings are updated.
        companyAdapter?.setSelectionListener(this)
        branchAdapter?.setChildCheckListener(this)
        vehicleModelAdapter?.setSelectionListener(this)

        // Tells each adapter's text filter which field to match search text against: company name,
        // branch name or model name.
        companyAdapter?.addFilters(object : BaseRecyclerAdapter.TextExtractor<FilterItems> {
            override fun apply(model: FilterItems): String {
                return model.companyName
            }
        })
        branchAdapter?.addFilters(object : BaseRecyclerAdapter.TextExtractor<BranchItem> {
            override fun apply(model: BranchItem): String {
                return model.branchName
            }
        })
        vehicleModelAdapter?.addFilters(object : BaseRecyclerAdapter.TextExtractor<CheckItem> {
            override fun apply(item: CheckItem): String {
                // The !! throws during filtering if any model item has a null name.
                return item.name!!
            }
        })

        binding.toolbarLayout.toolbar.setTitle(activity.getString(R.string.filter))
        binding.toolbarLayout.toolbar.inflateMenu(R.menu.menu_filter_apply)
        binding.toolbarLayout.toolbar.setOnMenuItemClickListener { menuItem ->
            when (menuItem.itemId) {
                R.id.menu_apply -> applyFilter()
            }
            // The listener returns false after running applyFilter.
            false
        }
        // The navigation icon works as cancel: it restores the last copied state and closes the
        // dialog.
        binding.toolbarLayout.toolbar.setNavigationOnClickListener { resetFilter() }

        val items = VTSApplication.getInstance().getFilterItems()
        // Wrapping in a new ArrayList means the in-place sorts in setFilterItems reorder this
        // list, not the application's list; the items themselves are shared. The !! throws if the
        // application returns null.
        this.setFilterItems(ArrayList(items!!))

        // Checking the company tab fires onCheckedChanged when it changes the checked button,
        // which attaches the company adapter.
        binding.rbCompany.isChecked = true
    }

    private fun compareByCompanyName(left: FilterItems, right: FilterItems): Int {
        // Lowercasing with Locale.ENGLISH keeps the order independent of the device locale, so
        // "apple" and "Apple" compare equal.
        return left.companyName.lowercase(Locale.ENGLISH).compareTo(right.companyName.lowercase(Locale.ENGLISH))
    }

    private fun compareCompanyIdZeroLast(left: FilterItems, right: FilterItems): Int {
        // Boolean compareTo orders false before true, so entries with companyId 0 sort first; for
        // example left id 0 and right id 5 give false.compareTo(true) = -1, which puts left before
        // right.
        return (right.companyId == 0).compareTo(left.companyId == 0)
    }

    private fun scrollToSelected() {
        // Scrolls only when exactly one company is selected; with none or several, the list stays
        // where it is.
        if (companyAdapter?.getSelectedCount() == 1) {
            binding.recyclerView.smoothScrollToPosition(companyAdapter?.getFirstSelectedIndex()!!)
        }
    }

    private fun applyFilter() {
        // The local branchIds shadows the field, so the snapshot below has to use this.branchIds.
        val companyIds = companyAdapter?.getSelectedIds()
        val branchIds = branchAdapter?.getSelectedBranchIds()
        val modelIds = vehicleModelAdapter?.getCheckedIds()
        // Snapshot the current selections; resetFilter() restores them
        pendingBranchIds = this.branchIds
        pendingModelIds = vehicleModelIds
        // Checks run in order company, branch, vehicle model; the first empty string shows its
        // toast and nothing is applied.
        if (companyIds == "") {
            AppUtils.showToast(context, context.getString(R.string.please_select_company))
        } else if (branchIds == "") {
            AppUtils.showToast(context, context.getString(R.string.please_select_branch))
        } else if (modelIds == "") {
            AppUtils.showToast(context, context.getString(R.string.please_select_vehicle_model))
        } else {
            // When offline, only a toast appears: the dialog stays open and pendingReset keeps its
            // value.
            if (NetworkUtils.isNetworkAvailable(context)) {
                pendingReset = false
                // The callback fires before dismiss; with no integration set, validation still
                // passes and the dialog closes, but nothing is delivered.
                integration?.onFiltersApplied(companyIds!!, branchIds!!, modelIds!!)
                AppUtils.hideKeyboard(
                    context,
                    binding.searchView
                )
                if (isShowing) {
                    dismiss()
                }
                // Rebuilds every company and vehicle as new objects from the same fields, then
                // calls setFilterItems, which also refreshes companyCopies so a later reset
                // returns to this applied state.
                val newCompanies = ArrayList<FilterItems>()
                for (model in companies) {
                    val newVehicleData = ArrayList<VehicleData>()
                    for (data in model.vehicleData) {
                        newVehicleData.add(
                            VehicleData(
                                data.isVehicle,
                                data.vehicleId,
                                data.vehicleNo,
                                data.status
                            )
                        )
                    }
                    val newCompany = FilterItems(
                        model.companyName,
                        model.companyId,
                        model.isCompany,
                        newVehicleData
                    )
                    newCompanies.add(newCompany)
                }
                // Clearing the old list leaves newCompanies untouched, because it holds separate
                // objects.
                companies.clear()
                setFilterItems(newCompanies)
                updateCounts()
            } else {
                Toast.makeText(context, context.getString(R.string.no_internet), Toast.LENGTH_SHORT)
                    .show()
            }
        }
    }

    private fun resetFilter() {
        // Reset is enabled only while no successful apply has happened and the device is not a
        // tablet.
        viewModel?.setResetEnabled(pendingReset && !AppUtils.isTablet)
        val newCompanies = ArrayList<FilterItems>()
        // Builds new objects from companyCopies so the list shown after the reset does not share
        // instances with the saved copy.
        for (model in companyCopies) {
            val newVehicleData = ArrayList<VehicleData>()
            for (data in model.vehicleData) {
                newVehicleData.add(
                    VehicleData(
                        data.isVehicle,
                        data.vehicleId,
                        data.vehicleNo,
                        data.status
                    )
                )
            }
            val newCompany = FilterItems(
                model.companyName,
                model.companyId,
                model.isCompany,
                newVehicleData
            )
            newCompanies.add(newCompany)
        }
        // Restoring the id strings lets the next branch or model reload re-check the selection
        // from the last apply.
        branchIds = pendingBranchIds
        vehicleModelIds = pendingModelIds
        setFilterItems(newCompanies)
        AppUtils.hideKeyboard(context, binding.searchView)
        if (isShowing) {
            dismiss()
        }
    }

    private fun loadBranches() {
        // When offline, no request is made and the branch list is left as it was; the dismiss only
        // covers a spinner that is already showing.
        if (NetworkUtils.isNetworkAvailable(activity)) {
            progressHud?.show()
            // A Retrofit client is built on each call from the stored base URL, user id and
            // project id.
            val apiService = ApiClientProvider.provideRetrofit(
                repository.baseUrl, repository.userId, repository.projectId
            ).create(MobileApiService::class.java)

            // Requests branches for the selected companies on the io scheduler and delivers
            // results on the main thread, where the adapter and labels can be changed.
            apiService.getBranch(repository.userId, companyAdapter?.getSelectedIds())
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<ApiResponse<ArrayList<BranchItem>>> {
                    override fun onSubscribe(d: Disposable) {}
                    override fun onComplete() {}
                    // A failed request only hides the spinner; the branch list and labels stay
                    // unchanged and no message is shown.
                    override fun onError(e: Throwable) {
                        progressHud?.dismiss()
                    }

                    override fun onNext(response: ApiResponse<ArrayList<BranchItem>>) {
                        progressHud?.dismiss()
                        // Cleared before the success check, so an unsuccessful response or null
                        // data empties the backing list without calling setItems or updateCounts.
                        branches.clear()
                        if (response.isSuccess) {
                            val data = response.data
                            if (data != null) {
                                branches.addAll(data)
                                if (branchIds.isNotEmpty()) {
                                    // Exact string match: branchIds "4,9" checks branches whose
                                    // branchId is "4" or "9" and unchecks all others. When
                                    // branchIds is empty, the server's flags are kept.
                                    val selectedIds = branchIds.split(",")
                                    for (model in branches) {
                                        model.branch = selectedIds.contains(model.branchId)
                                    }
                                }
                                branchAdapter?.setItems(branches)
                                updateCounts()
                            }
                        }
                    }
                })
        } else {
            progressHud?.dismiss()
        }
    }

    private fun loadVehicleModels() {
        if (NetworkUtils.isNetworkAvailable(activity)) {
            progressHud?.show()
            // A new client is built per call, the same way as in loadBranches.
            val apiService = ApiClientProvider.provideRetrofit(
                repository.baseUrl, repository.userId, repository.projectId
            ).create(MobileApiService::class.java)

            // The response wraps a single CheckItem whose items list holds the vehicle models.
            apiService.getVehicleModel()
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<ApiResponse<CheckItem>> {
                    override fun onSubscribe(d: Disposable) {}
                    override fun onComplete() {}
                    // An error only hides the spinner; the list and counts stay unchanged.
                    override fun onError(e: Throwable) {
                        progressHud?.dismiss()
                    }

                    override fun onNext(response: ApiResponse<CheckItem>) {
                        progressHud?.dismiss()
                        // Cleared before the success check, so on failure the list empties but the
                        // adapter keeps what it showed.
                        vehicleModels.clear()
                        if (response.isSuccess) {
                            val item = response.data
                            if (item != null) {
                                vehicleModels.addAll(item.items)
                                if (vehicleModelIds.isNotEmpty()) {
                                    val selectedIds = vehicleModelIds.split(",")
                                    for (model in vehicleModels) {
                                        // Ids are compared as strings; for example vehicleModelIds
                                        // "2,7" checks the models with id 2 or 7.
                                        model.isChecked = selectedIds.contains(model.id.toString())
                                    }
                                }
                                vehicleModelAdapter?.setItems(vehicleModels)
                                updateCounts()
                            }
                        }
                    }
                })
        } else {
            progressHud?.dismiss()
        }
    }

    private fun updateCounts() {
        // Labels read, for example, "Company ( 3 )", using each adapter's current selected or
        // checked count.
        binding.rbCompany.text =
            activity.getString(R.string.company) + " ( " + companyAdapter?.getSelectedCount() + " )"
        binding.rbBranch.text =
            activity.getString(R.string.branch) + " ( " + branchAdapter?.getSelectedCount() + " )"
        binding.rbVehicleModel.text =
            activity.getString(R.string.master_vehicle_model) + " ( " + vehicleModelAdapter?.getCheckedCount() + " )"
    }

    fun setFilterItems(testModels: ArrayList<FilterItems>) {
        // All three adapters are emptied, so branches and models stay blank until their next load.
        companyAdapter?.clearItems()
        branchAdapter?.clearItems()
        vehicleModelAdapter?.clearItems()

        // Kotlin's sortWith is stable, so the second sort keeps name order within each group. For
        // example, B(3), a(0), C(0) sorts by name to a, B, C, then puts zero ids first: a(0),
        // C(0), B(3).
        testModels.sortWith(Comparator { left, right ->
            compareByCompanyName(
                left,
                right
            )
        })
        testModels.sortWith(Comparator { left, right ->
            compareCompanyIdZeroLast(
                left,
                right
            )
        })

        // The sorted argument itself, not a copy, becomes the company list, so the caller's list
        // is sorted in place and shared.
        this.companies = testModels
        companyAdapter?.setItems(this.companies)
        // Posted so that the scroll runs after the RecyclerView has laid out the new items.
        binding.recyclerView.post { this.scrollToSelected() }

        // Deep copy kept so that cancelling can restore the previous selection
        companyCopies = ArrayList()
        for (model in companies) {
            val newVehicleData = ArrayList<VehicleData>()
            for (data in model.vehicleData) {
                newVehicleData.add(
                    VehicleData(
                        data.isVehicle,
                        data.vehicleId,
                        data.vehicleNo,
                        data.status
                    )
                )
            }
            val newCompany = FilterItems(
                model.companyName,
                model.companyId,
                model.isCompany,
                newVehicleData
            )
            companyCopies.add(newCompany)
        }
    }

    fun setIntegration(integration: IntegrationCallback) {
        // Must be set before applying, since applyFilter skips delivery when this is null.
        this.integration = integration
    }

    override fun beforeTextChanged(charSequence: CharSequence, i: Int, i2: Int, i3: Int) {
    }

    override fun afterTextChanged(editable: Editable) {
    }

    /**
     * On every tab switch the search is cleared, the keyboard is hidden and the empty message is
     * hidden before the adapter is swapped.
     */
    override fun onCheckedChanged(radioGroup: RadioGroup, i: Int) {
        binding.searchView.setQuery("", false)
        binding.searchView.clearFocus()
        AppUtils.hideKeyboard(context, binding.searchView)
        binding.emptyLayout.emptyText.visibility = View.INVISIBLE
        when (radioGroup.checkedRadioButtonId) {
            R.id.rbCompany -> {
                // Clears earlier search filtering so the full company list is shown.
                companyAdapter?.resetFilter()
                binding.recyclerView.adapter = companyAdapter
                updateCounts()
                if (companyAdapter?.getSelectedCount() == 1) {
                    binding.recyclerView.smoothScrollToPosition(companyAdapter?.getFirstSelectedIndex()!!)
                }
            }

            R.id.rbBranch -> {
                branchAdapter?.resetFilter()
                binding.recyclerView.adapter = branchAdapter
                // Branches load only when at least one company is selected; otherwise the branch
                // list is emptied.
                if (companyAdapter?.getSelectedIds()
                        .isNullOrEmpty()
                ) branchAdapter?.clearItems() else loadBranches()
                // Runs before the asynchronous load returns, so it checks the items already in the
                // adapter.
                if (branchAdapter?.getSelectedCount() == 1) {
                    binding.recyclerView.smoothScrollToPosition(branchAdapter?.findFirstSelectedIndex()!!)
                }
            }

            R.id.rbVehicleModel -> {
                vehicleModelAdapter?.clearFilter()
                binding.recyclerView.adapter = vehicleModelAdapter
                // Vehicle models are fetched again each time this tab is opened.
                loadVehicleModels()
                if (vehicleModelAdapter?.getCheckedCount() == 1) {
                    binding.recyclerView.smoothScrollToPosition(vehicleModelAdapter?.getFirstCheckedIndex()!!)
                }
            }
        }
    }

    /**
     * Filters the active tab's adapter like SearchQueryListener does; the company filter gets the
     * CharSequence, the others get a String.
     */
    override fun onTextChanged(charSequence: CharSequence, i: Int, i2: Int, i3: Int) {
        when (binding.radioGroup.checkedRadioButtonId) {
            R.id.rbCompany -> {
                var filter: Filter = companyAdapter?.getFilter() ?: return
                filter.filter(charSequence, FilterCompleteListener())
            }

            R.id.rbBranch -> {
                var filter: Filter = branchAdapter?.getFilter() ?: return
                filter.filter(charSequence.toString(), FilterCompleteListener())
            }

            R.id.rbVehicleModel -> {
                var filter: Filter = vehicleModelAdapter?.getFilter() ?: return
                filter.filter(charSequence.toString(), FilterCompleteListener())
            }
        }
    }

    override fun onChildCheckChanged() {
        binding.rbBranch.text =
            activity.getString(R.string.branch) + " ( " + branchAdapter?.getSelectedCount() + " )"
        // Keeps branchIds in step with the checkboxes so the next reload re-checks them; the !!
        // throws if the branch adapter is null.
        branchIds = branchAdapter?.getSelectedBranchIds()!!
    }

    override fun show() {
        // Each show refreshes counts and reloads vehicle models; branches reload only if their tab
        // is the active one.
        super.show()
        updateCounts()
        loadVehicleModels()
        if (binding.rbBranch.isChecked) {
            if (companyAdapter?.getSelectedIds().isNullOrEmpty()) branchAdapter?.clearItems() else loadBranches()
        }
    }

    override fun onSelectionChanged(checked: Boolean) {
        // Any company selection change refreshes all three labels.
        updateCounts()
    }

    override fun dismiss() {
        // After the base dismiss, the search is also cleared. onBackPressed reaches this twice,
        // and this clearing runs each time.
        super.dismiss()
        binding.searchView.setQuery("", false)
        binding.searchView.clearFocus()
        AppUtils.hideKeyboard(context, binding.searchView)
    }

    override fun onSelectionChanged() {
        binding.rbVehicleModel.text =
            activity.getString(R.string.master_vehicle_model) + " ( " + vehicleModelAdapter?.getCheckedCount() + " )"
        // Keeps vehicleModelIds in step with the checks so the next reload re-checks them.
        vehicleModelIds = vehicleModelAdapter?.getCheckedIds()!!
    }

    interface IntegrationCallback {
        /**
         * Receives the three id strings as the adapters return them; the branch and model strings
         * are the same ones split on commas during reloads.
         */
        fun onFiltersApplied(companyIds: String, branchIds: String, vehicleModelIds: String)
    }

    override fun onBackPressed() {
        // Because the dialog is not cancelable, super does not cancel it, so resetFilter and
        // dismiss do the closing.
        super.onBackPressed()
        resetFilter()
        dismiss()
    }

    private inner class SearchQueryListener : SearchView.OnQueryTextListener {
        /**
         * Submitting only hides the keyboard; returning true consumes the event.
         */
        override fun onQueryTextSubmit(query: String): Boolean {
            AppUtils.hideKeyboard(activity, binding.searchView)
            return true
        }

        /**
         * Each text change filters whichever tab's adapter is active and always reports the change
         * as handled.
         */
        override fun onQueryTextChange(searchText: String): Boolean {
            when (binding.radioGroup.checkedRadioButtonId) {
                R.id.rbCompany -> {
                    var filter: Filter = companyAdapter?.getFilter() ?: return true
                    filter.filter(searchText, FilterCompleteListener())
                }

                R.id.rbBranch -> {
                    var filter: Filter = branchAdapter?.getFilter() ?: return true
                    filter.filter(searchText, FilterCompleteListener())
                }

                R.id.rbVehicleModel -> {
                    var filter: Filter = vehicleModelAdapter?.getFilter() ?: return true
                    filter.filter(searchText, FilterCompleteListener())
                }
            }
            return true
        }
    }

    private inner class FilterCompleteListener : Filter.FilterListener {
        override fun onFilterComplete(i: Int) {
            // The count is the number of filter results: zero shows the empty message, and any
            // other count hides it and frees its space.
            binding.emptyLayout.emptyText.visibility = if (i == 0) View.VISIBLE else View.GONE
        }
    }
}
