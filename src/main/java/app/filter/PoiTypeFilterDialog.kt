/*
 * Lets the user pick a company, a branch and any number of POI types, each shown in the same
 * RecyclerView as the radio group switches, and passes the choice to OnApplyListener with the
 * types as a CSV of ids. The caller supplies the types through setPoiTypes, which also takes a
 * snapshot of their check states in selectedPoiTypes. Apply checks POI types, then company, then
 * branch, stores the ids as applied and renews the snapshot. Cancel restores the applied company
 * and branch and rebuilds the type list from the snapshot, so checks that were never applied are
 * lost. Company and branch adapters and their ids come from the BaseFilterDialog base.
 */
package app.filter

import adapters.PoiTypeFilterAdapter
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.widget.Filter
import android.widget.RadioGroup
import android.widget.Toast
import androidx.appcompat.widget.SearchView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import app.base.BaseFilterDialog
import com.welratec.trakzeelocal.R
import app.layout.binding.DeviceFilterBinding
import app.dialogs.BaseRecyclerAdapter
import welratec.trakzee.models.POITypeBean
import app.utils.AppUtils
import app.utils.NetworkUtils

class PoiTypeFilterDialog(
    context: FragmentActivity, private val listener: OnApplyListener?
) : BaseFilterDialog(context), RadioGroup.OnCheckedChangeListener,
    PoiTypeFilterAdapter.OnChildCheckChangeListener {

    /**
     * As a fun interface it can be passed as a lambda. selectedPOIType carries the CSV from
     * getSelectedIdsCsv.
     */
    fun interface OnApplyListener {
        fun onFilterApplied(targetCompany: String, targetBranch: String, selectedPOIType: String)
    }

    /**
     * Snapshot of the POI type check states as last set or applied. It holds its own bean copies,
     * separate from the beans in poiTypes and in the adapter.
     */
    private var selectedPoiTypes: ArrayList<POITypeBean> = ArrayList()
    /**
     * The list last passed to setPoiTypes; applyFilter builds the snapshot from it.
     */
    private var poiTypes: ArrayList<POITypeBean> = ArrayList()
    /**
     * Inflated at construction so that init and setPoiTypes can use the views at once.
     */
    private val binding = DeviceFilterBinding.inflate(LayoutInflater.from(context))
    private lateinit var poiTypeAdapter: PoiTypeFilterAdapter

    /**
     * Runs inside the constructor, so all wiring is done before a caller can reach setPoiTypes.
     */
    init {
        setContentView(binding.root)
        setupSearchView(binding.searchView)

        poiTypes = ArrayList()
        selectedPoiTypes = ArrayList<POITypeBean>()
        val dropdown = binding.recyclerView
        binding.radioGroup.setOnCheckedChangeListener(this)
        dropdown.layoutManager = LinearLayoutManager(getActivity())

        poiTypeAdapter = PoiTypeFilterAdapter(getActivity())

        binding.searchView.setOnQueryTextListener(QueryListener())
        binding.toolbarLayout.toolbar.setTitle(getActivity().getString(R.string.filter))
        binding.toolbarLayout.toolbar.inflateMenu(R.menu.menu_filter_apply)

        binding.toolbarLayout.toolbar.setOnMenuItemClickListener { onMenuItemClicked(it) }
        binding.toolbarLayout.toolbar.setNavigationOnClickListener { onNavigationClicked(it) }

        // The POI type search matches against each bean's poiType name.
        poiTypeAdapter.addFilters(PoiTypeLabeler())
        // Each check change in the type list updates the POI type tab label through
        // onChildCheckChanged.
        poiTypeAdapter.setOnChildCheckChangeListener(this)
        refreshFilterData()
        // rbCompany belongs to radioGroup, so checking it runs onCheckedChanged and attaches the
        // company list.
        binding.rbCompany.setChecked(true)
        // Refresh the tab counts whenever the company/branch data changes
        setOnDataChangeListener { updateSummaryLabels() }
    }

    private inner class QueryListener : SearchView.OnQueryTextListener {
        override fun onQueryTextSubmit(query: String): Boolean {
            AppUtils.hideKeyboard(getActivity(), binding.searchView)
            return true
        }

        /**
         * Only the three known buttons route a query; any other checked id filters nothing.
         */
        override fun onQueryTextChange(query: String): Boolean {
            when (binding.radioGroup.checkedRadioButtonId) {
                R.id.rbCompany -> {
                    getCompanyAdapter().filter.filter(query, CountFilterListener())
                }

                R.id.rbBranch -> {
                    getBranchAdapter().filter.filter(query, CountFilterListener())
                }

                R.id.rbPoiType -> {
                    poiTypeAdapter.filter.filter(query, CountFilterListener())
                }
            }
            return true
        }
    }

    /** Replaces the POI type list and keeps a copy of its check states for cancelling. */
    fun setPoiTypes(alAlertType: ArrayList<POITypeBean>) {
        // The adapter receives the caller's list itself, while the snapshot gets new beans with
        // the same id, name and isCheck. The snapshot is cleared before the argument is read, so
        // passing this.selectedPoiTypes in would empty it first.
        this.poiTypes = alAlertType
        this.selectedPoiTypes.clear()
        poiTypeAdapter.resetFilter()
        poiTypeAdapter.submitFilterItems(alAlertType)
        alAlertType.forEach {
            this.selectedPoiTypes.add(POITypeBean(it.poiTypeId, it.poiType, it.isCheck))
        }
    }

    // --- Apply/Cancel ---
    private fun applyFilter() {
        // POI types are checked first, then company, then branch; with nothing picked, only the
        // POI type message appears.
        val companyId = getCompanyAdapter().getSelectedCompany()
        val branchSelected = getBranchAdapter().getSelectedBranch()
        val pOITypeIds = poiTypeAdapter.getSelectedIdsCsv()
        if (pOITypeIds == "") {
            AppUtils.showMessage(context, context.getString(R.string.please_select_poi_type))
        } else if (companyId == "") {
            AppUtils.showMessage(context, context.getString(R.string.please_select_company))
        } else if (branchSelected == "") {
            AppUtils.showMessage(context, context.getString(R.string.please_select_branch))
        } else {
            if (NetworkUtils.isNetworkAvailable(context)) {
                // With a null listener nothing is stored as applied, yet the dialog still closes
                // and the snapshot is still renewed.
                if (listener != null) {
                    setAppliedCompanyId(companyId)
                    setAppliedBranchId(branchSelected)
                    setSelectedCompanyId(companyId)
                    setSelectedBranchId(branchSelected)
                    listener.onFilterApplied(companyId, branchSelected, pOITypeIds)
                }
                AppUtils.hideKeyboard(context, binding.searchView)
                if (isShowing) dismiss()
                refreshFilterData()
                // Renews the snapshot from the current check states so a later cancel returns to
                // what was just applied.
                selectedPoiTypes.clear()
                poiTypes.forEach {
                    selectedPoiTypes.add(POITypeBean(it.poiTypeId, it.poiType, it.isCheck))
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
        setSelectedCompanyId(getAppliedCompanyId())
        setSelectedBranchId(getAppliedBranchId())
        refreshFilterData()
        // A fresh copy is needed because setPoiTypes clears this.selectedPoiTypes before reading
        // its argument. Passing the field itself would leave both the list and the snapshot empty.
        val selectedPoiTypes: ArrayList<POITypeBean> = ArrayList()
        this.selectedPoiTypes.forEach {
            selectedPoiTypes.add(POITypeBean(it.poiTypeId, it.poiType, it.isCheck))
        }
        setPoiTypes(selectedPoiTypes)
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
     * For example, with 3 types checked, the POI type button reads the poi_type string followed by
     * " ( 3 )". Company and branch labels follow the same pattern.
     */
    private fun updateSummaryLabels() {
        val selectedPoiTypeCount = poiTypeAdapter.getSelectedCount()
        binding.rbPoiType.text =
            context.getString(R.string.poi_type) + " ( " + selectedPoiTypeCount + " )"
        val companyCount = getCompanyAdapter().getSelectedCount()
        val branchCount = getBranchAdapter().getSelectedCount()
        binding.rbCompany.text = context.getString(R.string.company) + " ( $companyCount )"
        binding.rbBranch.text = context.getString(R.string.branch) + " ( $branchCount )"
    }

    /**
     * The adapter calls this on each check change. Only the POI type label changes here; the
     * company and branch labels are refreshed through setOnDataChangeListener.
     */
    override fun onChildCheckChanged() {
        val selectedPoiTypeCount = poiTypeAdapter.getSelectedCount()
        binding.rbPoiType.text =
            context.getString(R.string.poi_type) + " ( " + selectedPoiTypeCount + " )"
    }

    // ---- Dialog lifecycle ----
    override fun dismiss() {
        super.dismiss()
        binding.searchView.setQuery("", false)
        binding.searchView.clearFocus()
        AppUtils.hideKeyboard(context, binding.searchView)
    }

    /**
     * The dialog's own back handling may already close it. cancelFilter still restores state, and
     * its isShowing check skips a second dismiss.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        cancelFilter()
    }

    // Shows the empty view when the filtered list has no items
    private inner class CountFilterListener : Filter.FilterListener {
        override fun onFilterComplete(i: Int) {
            binding.emptyLayout.tvEmpty.setVisibility(if (i == 0) View.VISIBLE else View.GONE)
        }
    }

    // Supplies the text that the POI type search matches against
    class PoiTypeLabeler : BaseRecyclerAdapter.FilterMatcher<POITypeBean> {
        override fun apply(item: POITypeBean): String {
            return item.poiType
        }
    }

    /**
     * Before swapping lists the empty view is made INVISIBLE, which keeps its layout space, until
     * the next search result sets it again.
     */
    override fun onCheckedChanged(radioGroup: RadioGroup, i: Int) {
        binding.searchView.setQuery("", false)
        binding.searchView.clearFocus()
        AppUtils.hideKeyboard(context, binding.searchView)
        binding.emptyLayout.tvEmpty.setVisibility(View.INVISIBLE)
        when (radioGroup.getCheckedRadioButtonId()) {
            R.id.rbCompany -> {
                getCompanyAdapter().resetFilter()
                binding.recyclerView.setAdapter(getCompanyAdapter())
                binding.recyclerView.post { scrollToSelectedCompany() }
            }

            R.id.rbBranch -> {
                getBranchAdapter().resetFilter()
                binding.recyclerView.setAdapter(getBranchAdapter())
            }

            R.id.rbPoiType -> {
                poiTypeAdapter.resetFilter()
                binding.recyclerView.setAdapter(poiTypeAdapter)
                // Posted so the scroll runs after the new adapter is attached.
                binding.recyclerView.post { scrollToSelectedPoiType() }
            }

            else -> return
        }
    }

    private fun scrollToSelectedCompany() {
        if (getCompanyAdapter().getSelectedCount() == 1) {
            binding.recyclerView.smoothScrollToPosition(getCompanyAdapter().getSelectedPosition())
        }
    }

    /**
     * With exactly one checked type, the first checked row is that type, so the list scrolls to
     * it.
     */
    private fun scrollToSelectedPoiType() {
        if (poiTypeAdapter.getSelectedCount() == 1) {
            binding.recyclerView.smoothScrollToPosition(poiTypeAdapter.indexOfFirstChecked())
        }
    }
}
