/*
 * Lets the user pick an invoice target (admin, reseller or company) and then the admin, reseller
 * and company to filter payments by, and hands the choice back through a callback. One
 * RecyclerView is shared: the radio group decides which of four single-select adapters it shows,
 * and the admin, reseller and company lists are loaded from PaymentViewModel's live data when
 * their tab is opened. Each check in a list is copied into a saved* field at once. Applying
 * validates the visible sections, copies the saved* values into selected* and calls the callback.
 * Closing without applying only restores the invoice type and reports to filterState whether
 * unapplied changes remain.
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
import androidx.appcompat.app.AppCompatDialog
import androidx.appcompat.widget.SearchView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import adapters.InvoiceFilterAdapter
import adapters.InvoiceFilterAdapter.InvoiceFilterAdapterListener
import adapters.SpinnerFilterAdapter
import adapters.SpinnerFilterAdapter.OnChildCheckedListener
import adapters.SpinnerFilterAdapter2
import adapters.SpinnerFilterAdapter2.ChildCheckListener
import adapters.SpinnerFilterAdapter3
import adapters.SpinnerFilterAdapter3.OnSpinnerCheckChangeListener
import app.dialogs.BaseActivity
import app.dialogs.BaseRecyclerAdapter
import app.layout.binding.PaymentFilterDialogBinding
import app.map.ResultState
import app.base.BaseFilterDialog
import com.welratec.trakzeelocal.R
import payment.PaymentViewModel
import welratec.trakzee.models.SpinnerItem
import app.utils.AppPreferences
import app.utils.AppUtils
import app.utils.NetworkUtils

class PaymentFilterDialog(
    val baseActivity: BaseActivity<*>
) : AppCompatDialog(baseActivity, R.style.ReportFilterDialog), RadioGroup.OnCheckedChangeListener, OnChildCheckedListener,
    ChildCheckListener, OnSpinnerCheckChangeListener, InvoiceFilterAdapterListener {
    private val binding: PaymentFilterDialogBinding
    private lateinit var invoiceAdapter: InvoiceFilterAdapter
    private lateinit var viewModel: PaymentViewModel
    private lateinit var adminAdapter: SpinnerFilterAdapter
    private lateinit var resellerAdapter: SpinnerFilterAdapter3
    private lateinit var companyAdapter: SpinnerFilterAdapter2
    /**
     * Each saved* field holds the current check in the dialog and each selected* field holds the
     * value last submitted; "0" means nothing chosen. hasChanges compares the pairs.
     */
    private var selectedType = "0"
    private var savedType = "0"
    private var selectedCompanyId = "0"
    private var savedCompanyId = "0"
    private var selectedResellerId = "0"
    private var savedResellerId = "0"
    private var selectedAdminId = "0"
    private var savedAdminId = "0"

    /**
     * These lists back the adapters. The observers clear and refill them and then hand them back
     * to the adapter.
     */
    private val invoiceItems: ArrayList<SpinnerItem> = ArrayList()
    private val adminItems: ArrayList<SpinnerItem> = ArrayList()
    private val resellerItems: ArrayList<SpinnerItem> = ArrayList()
    private val companyItems: ArrayList<SpinnerItem> = ArrayList()
    /**
     * These flags make sure each tab registers its live-data observer only once, even though every
     * visit to the tab triggers a new fetch.
     */
    private var adminTabObserved = false
    private var resellerTabObserved = false
    private var companyTabObserved = false

    init {
        binding = PaymentFilterDialogBinding.inflate(
            LayoutInflater.from(
                context
            )
        )
        setContentView(binding.root)
        val searchView = binding.searchView
        setupSearchView(searchView)
        binding.searchView.setOnQueryTextListener(SearchQueryListener())

        binding.toolbarLayout.toolbar.setTitle(baseActivity.getString(R.string.filter))
        binding.toolbarLayout.toolbar.inflateMenu(R.menu.menu_filter_apply)
        // The listener returns false for every item, including apply.
        binding.toolbarLayout.toolbar.setOnMenuItemClickListener { item: MenuItem ->
            when (item.itemId) {
                R.id.menu_apply -> {
                    submitFilter()
                }
            }
            false
        }
        // The navigation icon counts as leaving without applying, the same as the back button.
        binding.toolbarLayout.toolbar.setNavigationOnClickListener { revertAndDismiss() }
        binding.radioGroup.setOnCheckedChangeListener(this@PaymentFilterDialog)
        // The view model is scoped to the host activity, and the observers below use the activity
        // as lifecycle owner, so they outlive any single showing of this dialog.
        viewModel = ViewModelProvider(baseActivity)[PaymentViewModel::class.java]
        // User type 3 gets no admin target, so its invoice list has only ids "2" and "3".
        if (AppPreferences(baseActivity).userType == 3) {
            invoiceItems.add(SpinnerItem("2", baseActivity.getString(R.string.reseller)))
            invoiceItems.add(SpinnerItem("3", baseActivity.getString(R.string.company)))
        } else {
            invoiceItems.add(SpinnerItem("1", baseActivity.getString(R.string.admin)))
            invoiceItems.add(SpinnerItem("2", baseActivity.getString(R.string.reseller)))
            invoiceItems.add(SpinnerItem("3", baseActivity.getString(R.string.company)))
        }
        binding.recyclerView.setLayoutManager(LinearLayoutManager(baseActivity))
        invoiceAdapter = InvoiceFilterAdapter(baseActivity)
        invoiceAdapter.setSingleSelect(true)
        invoiceAdapter.setOnChildCheckedListener(this)
        invoiceAdapter.setItems(invoiceItems)
        // savedType is still "0" here, so the adapter starts with id 0 selected.
        invoiceAdapter.selectedId = savedType.toInt()
        invoiceAdapter.addFilters(InvoiceSpinnerText())

        adminAdapter = SpinnerFilterAdapter(baseActivity)
        adminAdapter.setSingleSelect(true)
        adminAdapter.setOnChildCheckedListener(this)
        adminAdapter.items = adminItems
        adminAdapter.setSelectedIdAndRefresh(savedAdminId.toInt())
        adminAdapter.addFilters(AdminSpinnerText())

        resellerAdapter = SpinnerFilterAdapter3(baseActivity)
        resellerAdapter.setSingleSelect(true)
        resellerAdapter.setChildCheckListener(this)
        resellerAdapter.spinnerItems = resellerItems
        resellerAdapter.selectSpinnerId(savedResellerId.toInt())
        resellerAdapter.addFilters(ResellerSpinnerText())

        companyAdapter = SpinnerFilterAdapter2(baseActivity)
        companyAdapter.isSingleSelectMode = true
        companyAdapter.setChildCheckListener(this)
        companyAdapter.setItems(companyItems)
        companyAdapter.updateSelectedSpinnerId(savedCompanyId.toInt())
        companyAdapter.addFilters(CompanySpinnerText())
        // This first admin load only fills adminItems and may preset savedAdminId. The admin tab
        // registers its own observer when it is first opened.
        viewModel.fetchAdminData()
        baseActivity.showProgress()
        viewModel.getAdminList().observe(baseActivity) { resultState ->
            when (resultState) {
                is ResultState.SuccessState -> {
                    baseActivity.hideProgress()
                   for(dashboardAdminListItem in resultState.data){
                       dashboardAdminListItem.adminId?.let { i->
                           dashboardAdminListItem.adminName?.let { s->
                               adminItems.add(SpinnerItem(i,s))
                           }
                       }
                   }
                    // Users other than type 1 get the first admin preselected
                    if(adminItems.isNotEmpty()){
                        // With user type 1, savedAdminId stays "0" until an admin is checked, so
                        // the reseller tab shows an empty list. Other user types start with the
                        // first admin, so the reseller tab can fetch straight away.
                        if (AppPreferences(baseActivity).userType != 1) {
                            savedAdminId = adminItems[0].spinnerId
                        }
                    }

                }
                is ResultState.ErrorState -> {
                    baseActivity.hideProgress()
                }
                is ResultState.LoadingState -> {
                    baseActivity.setProgressVisible(true)
                }
                // null: the view model clears a list once it has been delivered
                else -> {}
            }
        }
        // This must come after all adapters exist. Checking the button fires onCheckedChanged,
        // which puts the invoice list into the RecyclerView.
        binding.rbInvoiceFor.isChecked = true
    }

    /**
     * The query is cleared after closing, so the next showing starts with unfiltered lists.
     */
    override fun dismiss() {
        super.dismiss()
        binding.searchView.setQuery("", false)
        binding.searchView.clearFocus()
        AppUtils.hideKeyboard(baseActivity, binding.searchView)
    }

    /**
     * super may already have closed the dialog. revertAndDismiss still runs its revert steps, and
     * its isShowing check then skips a second dismiss.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        revertAndDismiss()
    }

    /**
     * Switching tabs resets the search and the empty view before the matching adapter is attached.
     * If exactly one row is checked, the list scrolls to it.
     */
    override fun onCheckedChanged(radioGroup: RadioGroup, i: Int) {
        binding.searchView.setQuery("", false)
        binding.searchView.clearFocus()
        AppUtils.hideKeyboard(context, binding.searchView)
        binding.searchView.visibility = View.VISIBLE
        binding.emptyLayout.emptyView.visibility = View.INVISIBLE
        when (radioGroup.checkedRadioButtonId) {
            R.id.rbInvoiceFor -> {
                invoiceAdapter.clearFilter()
                binding.recyclerView.adapter = invoiceAdapter
                if (invoiceAdapter.selectedCount == 1) {
                    binding.recyclerView.smoothScrollToPosition(
                        invoiceAdapter.getFirstSelectedIndex()
                    )
                }
            }
            R.id.rbAdmin -> {
                adminAdapter.clearFilter()
                binding.recyclerView.adapter = adminAdapter
                if (adminAdapter.selectedCount == 1) {
                    binding.recyclerView.smoothScrollToPosition(adminAdapter.firstSelectedIndex)
                }
                // The admin list is fetched again on every visit, but only the first visit adds an
                // observer.
                viewModel.fetchAdminData()
                baseActivity.showProgress()
                if (!adminTabObserved) {
                    adminTabObserved = true
                    viewModel.getAdminList().observe(baseActivity) { resultState ->
                        when (resultState) {
                            is ResultState.SuccessState -> {
                                baseActivity.hideProgress()
                                // Clearing before refilling keeps repeat deliveries from piling up
                                // duplicate rows.
                                adminItems.clear()
                                for(dashboardAdminListItem in resultState.data){
                                    dashboardAdminListItem.adminId?.let { i->
                                        dashboardAdminListItem.adminName?.let { s->
                                            adminItems.add(SpinnerItem(i,s))
                                        }
                                    }
                                }
                                adminAdapter.items = adminItems
                            }
                            is ResultState.ErrorState -> {
                                baseActivity.hideProgress()
                                Log.e("TAG", "OnChildCheckExpenseCategoryChange: " + resultState.exception.message )
                            }
                            is ResultState.LoadingState -> {
                                baseActivity.showProgress()
                            }
                            else -> {}
                        }
                    }
                }
            }
            R.id.rbReseller -> {
                resellerAdapter.clearFilter()
                binding.recyclerView.adapter = resellerAdapter
                if (resellerAdapter.countSelected() == 1) {
                    binding.recyclerView.smoothScrollToPosition(resellerAdapter.indexOfFirstChecked)
                }
                // Resellers are only loaded once an admin is chosen
                if (savedAdminId == "0") {
                    resellerItems.clear()
                    resellerAdapter.spinnerItems = resellerItems
                } else {
                    // Resellers are requested for the admin currently checked in the dialog, not
                    // the last submitted one.
                    viewModel.fetchResellerData(
                        savedAdminId
                    )
                    baseActivity.showProgress()
                    if (!resellerTabObserved) {
                        resellerTabObserved = true
                        viewModel.getResellerList().observe(baseActivity) { resultState ->
                            when (resultState) {
                                is ResultState.SuccessState -> {
                                    baseActivity.hideProgress()
                                    resellerItems.clear()
                                    for (i in resultState.data){
                                        // Rows with a missing id or name are skipped.
                                        i.resellerId?.let { s ->
                                            i.resellerName?.let { name ->
                                                resellerItems.add(SpinnerItem(s,
                                                    name,false))
                                            }
                                        }

                                    }
                                    resellerAdapter.spinnerItems = resellerItems
                                }
                                is ResultState.ErrorState -> {
                                    baseActivity.hideProgress()
                                    Log.e("TAG", "OnChildCheckExpenseCategoryChange: " + resultState.exception.message)
                                }
                                is ResultState.LoadingState -> {
                                    baseActivity.showProgress()
                                }
                                else -> {}
                            }
                        }
                    }
                }
            }
            R.id.rbCompany -> {
                companyAdapter.clearFilter()
                binding.recyclerView.adapter = companyAdapter
                if (companyAdapter.countSelectedIds() == 1) {
                    binding.recyclerView.smoothScrollToPosition(companyAdapter.findFirstCheckedPosition())
                }
                // Companies need a chosen reseller, except for user type 3
                if (savedResellerId == "0" && AppPreferences(baseActivity).userType != 3) {
                    companyItems.clear()
                    companyAdapter.setItems(companyItems )
                } else {
                    viewModel.fetchCompanyData(
                        savedResellerId
                    )
                    baseActivity.showProgress()
                    if (!companyTabObserved) {
                        companyTabObserved = true
                        viewModel.getCompanyList().observe(baseActivity) { resultState ->
                            baseActivity.hideProgress()
                            when (resultState) {
                                is ResultState.SuccessState -> {
                                    baseActivity.hideProgress()
                                    companyItems.clear()
                                    if(resultState.data.isNotEmpty()){
                                        for(i in resultState.data){
                                            companyItems.add(SpinnerItem(i.companyId, i.companyName))
                                        }
                                    }
                                    companyAdapter.setItems(companyItems )
                                }
                                is ResultState.ErrorState -> {
                                    baseActivity.hideProgress()
                                    Log.e("TAG", "OnChildCheckExpenseCategoryChange: " + resultState.exception.message)
                                }
                                is ResultState.LoadingState -> {
                                    baseActivity.showProgress()
                                }
                                else -> {}
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Keeps savedResellerId in step with the reseller list's current check. The company tab reads
     * it to decide whether to fetch, and for which reseller.
     */
    override fun onChildChecked(isChecked: Boolean, childId: Int, parentId: Int) {
        savedResellerId =  resellerAdapter.idsString
    }

    /**
     * Keeps savedAdminId in step with the admin list's check. The reseller tab fetches with it.
     */
    override fun onChildChecked2(isChecked: Boolean, childId: Int, parentId: Int) {
        savedAdminId = adminAdapter.selectedIdsString
    }

    /**
     * Keeps savedCompanyId in step with the company list's check. hasChanges compares it with
     * selectedCompanyId.
     */
    override fun onChildCheckChanged(isChecked: Boolean, childId: Int, parentId: Int) {
        savedCompanyId = companyAdapter.selectedIds
    }

    // Shows the admin, reseller and company sections that apply to the user type and invoice target
    override fun onInvoiceSelectionChanged() {
        // Example: user type 2 with savedType "3" hides admin and shows reseller and company. A
        // user type or savedType not listed leaves visibility as it was. submitFilter later
        // requires a choice in each visible section.
        savedType = invoiceAdapter.selectedIdsString
        val userType = AppPreferences(baseActivity).userType
        when (userType) {
            1 -> when (savedType) {
                "1" -> {
                    binding.adminLayout.visibility = View.VISIBLE
                    binding.resellerLayout.visibility = View.GONE
                    binding.companyLayout.visibility = View.GONE
                }
                "2" -> {
                    binding.adminLayout.visibility = View.VISIBLE
                    binding.resellerLayout.visibility = View.VISIBLE
                    binding.companyLayout.visibility = View.GONE
                }
                "3" -> {
                    binding.adminLayout.visibility = View.VISIBLE
                    binding.resellerLayout.visibility = View.VISIBLE
                    binding.companyLayout.visibility = View.VISIBLE
                }
            }
            2 -> when (savedType) {
                "1" -> {
                    binding.adminLayout.visibility = View.GONE
                    binding.resellerLayout.visibility = View.GONE
                    binding.companyLayout.visibility = View.GONE
                }
                "2" -> {
                    binding.adminLayout.visibility = View.GONE
                    binding.resellerLayout.visibility = View.VISIBLE
                    binding.companyLayout.visibility = View.GONE
                }
                "3" -> {
                    binding.adminLayout.visibility = View.GONE
                    binding.resellerLayout.visibility = View.VISIBLE
                    binding.companyLayout.visibility = View.VISIBLE
                }
            }
            3 -> when (savedType) {
                "2" -> {
                    binding.adminLayout.visibility =
                        View.GONE
                    binding.resellerLayout.visibility =
                        View.GONE
                    binding.companyLayout.visibility =
                        View.GONE
                }
                "3" -> {
                    binding.adminLayout.visibility =
                        View.GONE
                    binding.resellerLayout.visibility =
                        View.GONE
                    binding.companyLayout.visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * Receives the target name ("admin", "reseller", "company" or "") followed by the submitted
     * admin, reseller and company ids.
     */
    private var resultCallback: ((String?, String?, String?, String?) -> Unit)? =
        null

    fun setResultCallback(resultCallback: ((String?, String?, String?, String?) -> Unit)?) {
        this.resultCallback = resultCallback
    }
    private fun submitFilter() {
        // filteredItems reflects the current search on that list. An empty one yields "", which
        // counts as no choice for validation and keeps the previous selected* value below.
        val type: String =
            if (invoiceAdapter.filteredItems.isEmpty()) "" else invoiceAdapter.selectedIdsString

        val adminId: String =
            if (adminAdapter.filteredItems.isEmpty()) "" else adminAdapter.selectedIdsString
        val resellerId: String =
            if (resellerAdapter.filteredItems.isEmpty()) "" else resellerAdapter.idsString
        val companyId: String =
            if (companyAdapter.filteredItems.isEmpty()) "" else companyAdapter.selectedIds
        // Checks run in the order type, admin, reseller, company, network. The first failure shows
        // its message and returns with the dialog still open and nothing committed.
        if (type == "0" || type.isEmpty()) {
            AppUtils.showError(
                baseActivity, context.getString(
                    R.string.payment_filter_select_invoice_message
                )
            )
            return
        }
        // Hidden sections are not validated, so their ids may be empty.
        if (binding.adminLayout.visibility == View.VISIBLE) {
            if (adminId.isEmpty()) {
                AppUtils.showError(
                    baseActivity, context.getString(
                        R.string.payment_filter_select_admin
                    )
                )
                return
            }
        }
        if (binding.resellerLayout.visibility == View.VISIBLE) {
            if (resellerId.isEmpty()) {
                AppUtils.showError(
                    baseActivity, context.getString(
                        R.string.payment_filter_select_reseller
                    )
                )
                return
            }
        }
        if (binding.companyLayout.visibility == View.VISIBLE) {
            if (companyId.isEmpty()) {
                AppUtils.showError(
                    baseActivity, context.getString(
                        R.string.payment_filter_select_company
                    )
                )
                return
            }
        }
        if (!NetworkUtils.isOnline(baseActivity)) {
            Toast.makeText(
                baseActivity, context.getString(R.string.no_internet),
                Toast.LENGTH_SHORT
            ).show()
            return
        }
        // Every check has passed by this point, so the progress bar is hidden before committing.
        showLoading(false)
        // Only non-empty ids overwrite the submitted values. Example: if the reseller list is
        // empty after a search, selectedResellerId keeps its previous value, such as "5".
        if (adminId != "") {
            selectedAdminId = adminId
        }
        if (resellerId != "") {
            selectedResellerId = resellerId
        }
        if (companyId != "") {
            selectedCompanyId = companyId
        }
        selectedType = type
        // Invoice target id to the name handed to the callback
        val type2 = when (type) {
            "1" -> "admin"
            "2" -> "reseller"
            "3" -> "company"
           else -> ""
        }
        if (resultCallback != null) resultCallback?.invoke(
            type2,
            selectedAdminId,
            selectedResellerId,
            selectedCompanyId
        )
        AppUtils.hideKeyboard(baseActivity, binding.searchView)
        // dismiss clears the search query and hides the keyboard as well.
        if (isShowing) {
            dismiss()
        }
    }

    /**
     * hasChanges must run before savedType is reset below, so it sees the unapplied invoice
     * choice. Only the invoice type is restored; the saved admin, reseller and company ids keep
     * their unapplied checks.
     */
    private fun revertAndDismiss() {
        // Example: savedType "2" with selectedType "1" reports true, unless
        // AppUtils.isFilterLocked is set.
        filterState.setUpdated(hasChanges() && !AppUtils.isFilterLocked)
        invoiceAdapter.selectedId = selectedType.toInt()
        savedType = selectedType
        AppUtils.hideKeyboard(baseActivity, binding.searchView)
        if (isShowing) {
            dismiss()
        }
    }

    /** Told, when the dialog is left without applying, whether it holds changes not applied. */
    fun interface FilterState {
        fun setUpdated(updated: Boolean)
    }

    /**
     * The default does nothing. Callers replace it to learn about abandoned edits.
     */
    var filterState = FilterState { }

    /** Whether the checks in the dialog differ from what was last submitted. */
    private fun hasChanges(): Boolean =
        savedType != selectedType || savedAdminId != selectedAdminId || savedResellerId != selectedResellerId ||
            savedCompanyId != selectedCompanyId

    /**
     * Not iconified by default, so the search field stays expanded instead of collapsing to an
     * icon.
     */
    private fun setupSearchView(searchView: SearchView) {
        searchView.setIconifiedByDefault(false)
        searchView.queryHint = context.getString(R.string.report_filter_search)
    }

    /**
     * The only call in this class passes false, which hides the bar.
     */
    private fun showLoading(visible: Boolean) {
        binding.progressBar.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * The layout is set after super.onStart so the window fills the screen both ways.
     */
    override fun onStart() {
        super.onStart()
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    /**
     * Submitting a query only hides the keyboard, because filtering already happens on each text
     * change.
     */
    private inner class SearchQueryListener : SearchView.OnQueryTextListener {
        override fun onQueryTextSubmit(s: String): Boolean {
            AppUtils.hideKeyboard(baseActivity, binding.searchView)
            return true
        }

        /**
         * The query goes to the filter of whichever list the checked radio button shows. With no
         * known tab checked, nothing is filtered.
         */
        override fun onQueryTextChange(s: String): Boolean {
            val adapter: Filter
            when (binding.radioGroup.checkedRadioButtonId) {
                R.id.rbInvoiceFor -> adapter = invoiceAdapter.filter
                R.id.rbAdmin -> adapter = adminAdapter.filter
                R.id.rbReseller -> adapter = resellerAdapter.filter
                R.id.rbCompany -> adapter = companyAdapter.filter
                else -> return true
            }
            adapter.filter(s, FilterCompleteListener())
            return true
        }
    }

    /**
     * i is the number of matching rows. Zero shows the empty view; any other count hides it with
     * GONE, whereas a tab switch resets it to INVISIBLE.
     */
    private inner class FilterCompleteListener : Filter.FilterListener {
        override fun onFilterComplete(i: Int) {
            binding.emptyLayout.emptyView.visibility = if (i == 0) View.VISIBLE else View.GONE
        }
    }
    /**
     * Supplies the text that the invoice adapter's search filter matches a row against, which is
     * the row's spinnerText.
     */
    private class InvoiceSpinnerText : BaseRecyclerAdapter.TextExtractor<SpinnerItem> {
        override fun apply(item: SpinnerItem): String {
            return item.spinnerText
        }
    }
    /**
     * Supplies the admin rows' spinnerText to the admin adapter's search filter.
     */
    private class AdminSpinnerText : BaseRecyclerAdapter.TextExtractor<SpinnerItem> {
        override fun apply(item: SpinnerItem): String {
            return item.spinnerText
        }
    }
    /**
     * Supplies the reseller rows' spinnerText to the reseller adapter's search filter.
     */
    private class ResellerSpinnerText : BaseRecyclerAdapter.TextExtractor<SpinnerItem> {
        override fun apply(item: SpinnerItem): String {
            return item.spinnerText
        }
    }
    /**
     * Supplies the company rows' spinnerText to the company adapter's search filter.
     */
    private class CompanySpinnerText : BaseRecyclerAdapter.TextExtractor<SpinnerItem> {
        override fun apply(item: SpinnerItem): String {
            return item.spinnerText
        }
    }
}
