/*
 * Lets the user pick a company, a branch and one of two lock statuses, all shown in one
 * RecyclerView whose content switches with a radio group, and hands the choice to an
 * OnApplyListener. The company and branch adapters and their selected and applied ids come from
 * the BaseFilterDialog base; this class owns only the status adapter and the last applied
 * statusId. Apply checks the company, then the branch, then the network, stores the selection as
 * applied and closes. Cancel, from the toolbar navigation or back, resets the selected ids and the
 * status to the last applied values. The search box filters whichever list the checked radio
 * button shows.
 */
package app.filter

import adapters.FilterCheckAdapter2
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.widget.Filter
import android.widget.RadioGroup
import android.widget.Toast
import androidx.appcompat.widget.SearchView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.base.BaseFilterDialog
import com.welratec.trakzeelocal.R
import app.layout.binding.CompanyBranchFilterBinding
import app.utils.AppUtils
import app.utils.NetworkUtils
import app.vehicle.VehicleInfo2

class CompanyBranchStatusDialog(
    context: FragmentActivity, private val listener: OnApplyListener?
) : BaseFilterDialog(context), RadioGroup.OnCheckedChangeListener {

    /**
     * Receives the applied company, the branch ids and the status id; it is called only from
     * applyFilter, after validation and a network check.
     */
    interface OnApplyListener {
        fun onFilterApplied(targetCompany: String, targetBranch: String, status: Int)
    }

    /**
     * Status id of the last applied filter. cancelFilter writes it back into statusAdapter, so
     * status picks that were never applied are dropped. It is set in initViews from the adapter's
     * starting selection and in applyFilter.
     */
    private var statusId = 0

    private lateinit var binding: CompanyBranchFilterBinding

    private var statusItems = ArrayList<VehicleInfo2>()
    private lateinit var statusAdapter: FilterCheckAdapter2

    /**
     * The binding is created here and not at construction, so binding and statusAdapter can be
     * used only after onCreate has run.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = CompanyBranchFilterBinding.inflate(LayoutInflater.from(context))
        initViews()
    }

    private fun initViews() {
        setContentView(binding.root)

        setupSearchView(binding.searchView)

        val dropdown = binding.recyclerView
        binding.radioGroup.setOnCheckedChangeListener(this)
        dropdown.layoutManager = LinearLayoutManager(getActivity())

        binding.searchView.setOnQueryTextListener(QueryListener())
        statusAdapter = FilterCheckAdapter2(getActivity())
        // Fixed lock status choices
        statusItems.add(VehicleInfo2("Lock", 4470))
        statusItems.add(VehicleInfo2("Unlock", 4471))
        statusAdapter.setItems(statusItems)

        binding.includeToolbar.toolbar.setTitle(getActivity().getString(R.string.filter))
        binding.includeToolbar.toolbar.inflateMenu(R.menu.menu_filter_apply)
        binding.includeToolbar.toolbar.setOnMenuItemClickListener { onMenuItemClicked(it) }
        binding.includeToolbar.toolbar.setNavigationOnClickListener { onNavigationClicked(it) }

        refreshFilterData()
        // Takes the adapter's starting selection as the applied status, so a cancel before any
        // apply restores it.
        statusId = statusAdapter.getSelectedIds().toInt()
        binding.companyRadio.setChecked(true)

        // Refresh the tab counts whenever the company/branch data changes
        setOnDataChangeListener { updateSummaryLabels() }
    }

    private inner class QueryListener : SearchView.OnQueryTextListener {
        override fun onQueryTextSubmit(query: String): Boolean {
            AppUtils.hideKeyboard(getActivity(), binding.searchView)
            return true
        }

        /**
         * Sends the query to the list on screen. Any button other than company or branch, status
         * included, filters statusAdapter. CountFilterListener then shows or hides the empty view
         * from the result count.
         */
        override fun onQueryTextChange(query: String): Boolean {
            when (binding.radioGroup.checkedRadioButtonId) {
                R.id.rbCompany -> getCompanyAdapter().getFilter().filter(query, CountFilterListener())
                R.id.rbBranch -> getBranchAdapter().getFilter().filter(query, CountFilterListener())
                else -> statusAdapter.getFilter().filter(query, CountFilterListener())
            }
            return true
        }
    }

    /**
     * Checks run company first, then branch, so with neither picked only the company message
     * shows. Without a network a toast appears and the dialog stays open with its selection. State
     * is stored and the dialog closes only when a listener exists.
     */
    private fun applyFilter() {
        val companyId = getCompanyAdapter().getSelectedCompany()
        val statusId = statusAdapter.getSelectedIds().toInt()
        val branchSelected = getBranchAdapter().getSelectedBranch()
        if (companyId == "") {
            AppUtils.showMessage(context, context.getString(R.string.please_select_company))
        } else if (branchSelected == "") {
            AppUtils.showMessage(context, context.getString(R.string.please_select_branch))
        } else {
            if (NetworkUtils.isNetworkAvailable(context)) {
                if (listener != null) {
                    // Clearing the first-load flag makes cancelFilter pass false to onStateChanged
                    // from here on.
                    setFirstLoad(false)
                    // Cancel restores the applied ids; the selected ids are set as well so both
                    // agree right after apply.
                    setAppliedCompanyId(companyId)
                    setAppliedBranchId(branchSelected)
                    setSelectedCompanyId(companyId)
                    setSelectedBranchId(branchSelected)
                    this.statusId = statusId
                    // The callback receives getSelectedBranchIds(), while the stored branch is
                    // getSelectedBranch().
                    listener.onFilterApplied(
                        companyId, getBranchAdapter().getSelectedBranchIds(), statusId
                    )
                    AppUtils.hideKeyboard(context, binding.searchView)
                    if (isShowing) dismiss()
                    refreshFilterData()
                }
            } else {
                Toast.makeText(
                    context, context.getString(R.string.no_internet), Toast.LENGTH_SHORT
                ).show()
            }
        }
    }

    // --- Keep adapter state consistent when cancelling ---
    private fun cancelFilter() {
        // The flag is true only while no apply has cleared the first-load flag and the login is
        // not a demo login.
        val branchIsNew: Boolean = isFirstLoad() && !AppUtils.isDemoLogin()
        getFilterStateListener().onStateChanged(branchIsNew)

        // Restores the last applied status, dropping any check that was never applied.
        statusAdapter.updateSelectedId(statusId)

        setSelectedCompanyId(getAppliedCompanyId())
        setSelectedBranchId(getAppliedBranchId())
        refreshFilterData()
        AppUtils.hideKeyboard(context, binding.searchView)
        if (isShowing) dismiss()
    }

    private fun onMenuItemClicked(item: MenuItem): Boolean = when (item.itemId) {
        R.id.menu_apply -> {
            applyFilter(); false
        }

        else -> false
    }

    private fun onNavigationClicked(button: View?) {
        cancelFilter()
    }

    /**
     * The labels show selection counts. With 2 companies and 1 branch selected, they read the
     * company string followed by " ( 2 )" and the branch string followed by " ( 1 )". Status gets
     * no count.
     */
    private fun updateSummaryLabels() {
        val companyCount = getCompanyAdapter().getSelectedCount()
        val branchCount = getBranchAdapter().getSelectedCount()
        binding.companyRadio.text = getActivity().getString(R.string.company) + " ( $companyCount )"
        binding.branchRadio.text = getActivity().getString(R.string.branch) + " ( $branchCount )"
        binding.statusRadio.text = getActivity().getString(R.string.status)
    }

    // ---- Dialog lifecycle ----
    override fun dismiss() {
        super.dismiss()
        binding.searchView.setQuery("", false)
        binding.searchView.clearFocus()
        AppUtils.hideKeyboard(context, binding.searchView)
    }

    /**
     * The dialog's own back handling runs first and may close it already. cancelFilter still
     * restores state, and its isShowing check skips a second dismiss.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        cancelFilter()
    }

    /**
     * Clears the search text first so the list about to be attached is not left under the previous
     * tab's query. The matching adapter's filter is then reset before it is attached.
     */
    override fun onCheckedChanged(radioGroup: RadioGroup?, i: Int) {
        binding.searchView.setQuery("", false)
        binding.searchView.clearFocus()
        AppUtils.hideKeyboard(context, binding.searchView)
        when (radioGroup?.getCheckedRadioButtonId()) {
            R.id.rbCompany -> {
                getCompanyAdapter().resetFilter()
                binding.recyclerView.setAdapter(getCompanyAdapter())
                // Posted so the scroll runs after the RecyclerView has taken the new adapter.
                binding.recyclerView.post { scrollToSelectedItem() }
            }

            R.id.rbBranch -> {
                getBranchAdapter().resetFilter()
                binding.recyclerView.setAdapter(getBranchAdapter())
            }

            R.id.rbStatus -> {
                statusAdapter.resetFilter()
                val adapter: RecyclerView.Adapter<*> = statusAdapter
                val dropdown = binding.recyclerView
                dropdown.setAdapter(adapter)
            }
        }
    }

    // Shows the empty view when the filtered list has no items
    private inner class CountFilterListener : Filter.FilterListener {
        override fun onFilterComplete(i: Int) {
            binding.includeEmpty.emptyView.setVisibility(if (i == 0) View.VISIBLE else View.GONE)
        }
    }

    /**
     * Scrolls only when exactly one company is selected; with none or several there is no single
     * row to aim at.
     */
    private fun scrollToSelectedItem() {
        if (getCompanyAdapter().getSelectedCount() == 1) {
            binding.recyclerView.smoothScrollToPosition(getCompanyAdapter().getSelectedPosition())
        }
    }
}
