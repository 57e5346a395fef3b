/*
 * A dialog that lets the user choose alert types, companies, branches and objects, each shown in
 * one shared RecyclerView whose adapter changes with the checked radio button. The search view
 * filters whichever list is showing, and an empty view appears when no row matches. Applying
 * checks that each list has a selection, saves the company, branch and object ids through the base
 * class, and reports them with the alert type ids to the listener. Applying also copies the alert
 * types into a snapshot. Cancelling by navigation or back restores the saved ids and rebuilds the
 * type list from that snapshot. The caller supplies alert types through setAlertTypes, which fills
 * the type adapter and takes the first snapshot.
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
import adapters.AlertTypeAdapter
import app.dialogs.BaseRecyclerAdapter
import app.layout.binding.FilterBinding
import app.base.BaseFilterDialog
import com.welratec.trakzeelocal.R
import app.adapters.CategoryListAdapterHost
import app.utils.AppUtils
import app.utils.NetworkUtils
import welratec.trakzee.models.AlertTypeBean

class FilterDialog(
    context: FragmentActivity,
    private val listener: Listener?
) : BaseFilterDialog(context), RadioGroup.OnCheckedChangeListener,
    CategoryListAdapterHost.SelectionListener, AlertTypeAdapter.Listener {
    /**
     * Inflated once in init; every view the dialog touches comes from it.
     */
    private val binding: FilterBinding
    /**
     * Nullable only in its declaration: init assigns it before anything dereferences it with !!.
     */
    private var typeAdapter: AlertTypeAdapter? = null
    /**
     * The same list object last passed to setAlertTypes, not a copy; applyFilter copies its
     * entries into the snapshot.
     */
    private var alertTypes: ArrayList<AlertTypeBean>
    /**
     * Copies of the alert types as last set or applied; resetFilter rebuilds the type list from
     * these, so they act as the committed state that cancelling returns to.
     */
    private var selectedAlertTypes: ArrayList<AlertTypeBean>

    /**
     * Called only after every validation in applyFilter passes and the device is online; each
     * argument is the string an adapter's selectedIds returns.
     */
    interface Listener {
        fun onFilterChanged(companyIds: String, branchIds: String, objectIds: String, alertTypeIds: String)
    }

    /**
     * Order matters here: typeAdapter must exist before companyRadio is checked, and the radio
     * listener must be set before that check. Checking the radio fires onCheckedChanged, which
     * attaches the company list and calls updateCountLabels, which dereferences typeAdapter.
     */
    init {
        binding = FilterBinding.inflate(LayoutInflater.from(context))
        setContentView(binding.root)
        setSearchView(binding.searchView)
        binding.toolbarLayout.toolbar.setTitle(
            hostActivity().getString(R.string.filter)
        )
        binding.toolbarLayout.toolbar.inflateMenu(R.menu.menu_filter_apply)
        binding.toolbarLayout.toolbar.setOnMenuItemClickListener { item: MenuItem? ->
            this.onMenuItemClicked(
                item!!
            )
        }
        binding.toolbarLayout.toolbar.setNavigationOnClickListener { view: View? ->
            this.onNavigationClicked(
                view
            )
        }
        this.alertTypes = ArrayList<AlertTypeBean>()
        this.selectedAlertTypes = ArrayList<AlertTypeBean>()
        binding.radioGroup.setOnCheckedChangeListener(this)
        val linearLayoutManager = LinearLayoutManager(hostActivity())
        binding.recyclerView.setLayoutManager(linearLayoutManager)
        binding.searchView.setOnQueryTextListener(QueryListener())
        this.typeAdapter = AlertTypeAdapter(hostActivity())
        // Lets the search view match alert types by their typeName text.
        typeAdapter!!.addFilters(AlertTypeNamer())
        objectAdapter().setSelectionListener(this)
        typeAdapter!!.setListener(this)
        binding.companyRadio.setChecked(true)
        // Count labels are refreshed again after the base class finishes loading, because the
        // adapters may be empty when init first sets them.
        setOnDataLoadedListener { updateCountLabels() }
        loadData()
    }


    /**
     * Only menu_apply does anything, and false is returned whether or not it matched.
     */
    private fun onMenuItemClicked(item: MenuItem): Boolean {
        if (item.getItemId() == R.id.menu_apply) {
            applyFilter()
        }
        return false
    }

    /**
     * The navigation button discards unapplied changes rather than applying them.
     */
    private fun onNavigationClicked(view: View?) {
        resetFilter()
    }

    /**
     * Scrolls only when exactly one company is selected; with none or several there is no single
     * position to show.
     */
    private fun scrollToSelectedCompany() {
        if (companyAdapter().selectedCount() == 1) {
            binding.recyclerView.smoothScrollToPosition(companyAdapter().selectedPosition())
        }
    }

    private fun scrollToSelectedType() {
        if (typeAdapter!!.selectedCount() == 1) {
            binding.recyclerView.smoothScrollToPosition(typeAdapter!!.selectedPosition())
        }
    }

    /**
     * Validation runs in a fixed order: type, then company, then branch, then object, and the
     * first empty selection shows its message and stops. For example, if both types and companies
     * are empty, only the alert type message appears. An empty string from selectedIds means
     * nothing is selected.
     */
    private fun applyFilter() {
        val selectedCompanyId = companyAdapter().selectedIds()
        val selectedObjectId = objectAdapter().selectedIds()
        val selectedBranchId = branchAdapter().selectedIds()
        val selectedAlertTypeIds = typeAdapter!!.selectedIds()
        if (selectedAlertTypeIds == "") {
            AppUtils.showMessage(
                context,
                context.getString(R.string.please_select_alert_type)
            )
            return
        }
        if (selectedCompanyId == "") {
            AppUtils.showMessage(context, context.getString(R.string.please_select_company))
            return
        }
        if (selectedBranchId == "") {
            AppUtils.showMessage(context, context.getString(R.string.please_select_branch))
            return
        }
        // Objects are required only while their radio button is visible.
        if (binding.objectRadio.getVisibility() == View.VISIBLE && selectedObjectId == "") {
            AppUtils.showMessage(context, context.getString(R.string.please_select_vehicle))
            return
        }
        if (NetworkUtils.isConnected(context)) {
            // With no listener, nothing is saved or reported, but the dialog still closes, reloads
            // and re-snapshots.
            if (listener != null) {
                setDefaultFilter(false)
                saveCompanyIds(selectedCompanyId)
                saveBranchIds(selectedBranchId)
                saveObjectIds(selectedObjectId)
                selectCompanies(selectedCompanyId)
                selectBranches(selectedBranchId)
                selectObjects(selectedObjectId)
                listener.onFilterChanged(
                    selectedCompanyId,
                    selectedBranchId,
                    selectedObjectId,
                    selectedAlertTypeIds
                )
            }
            AppUtils.hideKeyboard(context, binding.searchView)
            if (this.isShowing) {
                dismiss()
            }
            loadData()
            // New AlertTypeBean instances are built so the snapshot holds its own objects;
            // typeName must be non-null here or !! throws.
            selectedAlertTypes.clear()
            for (item in alertTypes) {
                selectedAlertTypes.add(
                    AlertTypeBean(
                        item.alertId,
                        item.typeName!!,
                        item.isCheck
                    )
                )
            }
        } else {
            // Offline, no state changes and the dialog stays open.
            Toast.makeText(context, context.getString(R.string.no_internet), Toast.LENGTH_SHORT)
                .show()
        }
    }

    private fun resetFilter() {
        // Returns to the default-filter state only when that state is on and
        // AppUtils.isRestricted() is false.
        defaultFilterState().update(isDefaultFilter() && !AppUtils.isRestricted())
        selectCompanies(savedCompanyIds())
        selectObjects(savedObjectIds())
        selectBranches(savedBranchIds())
        loadData()
        // A separate copy is required because setAlertTypes clears selectedAlertTypes before
        // reading its argument. Passing selectedAlertTypes itself would empty the list being read
        // and leave no types.
        val copy = ArrayList<AlertTypeBean>()
        for (item in selectedAlertTypes) {
            copy.add(
                AlertTypeBean(
                    item.alertId,
                    item.typeName!!,
                    item.isCheck
                )
            )
        }
        setAlertTypes(copy)
        AppUtils.hideKeyboard(context, binding.searchView)
        if (this.isShowing) {
            dismiss()
        }
    }

    /**
     * Keeps the given list as alertTypes without copying it, resets the type search, and takes a
     * fresh snapshot. It ends by checking the type radio, so the type list becomes the visible
     * one.
     */
    fun setAlertTypes(alAlertType: ArrayList<AlertTypeBean>) {
        this.alertTypes = alAlertType
        selectedAlertTypes.clear()
        typeAdapter!!.clearSearch()
        typeAdapter!!.addItems(alAlertType)
        for (item in alAlertType) {
            selectedAlertTypes.add(
                AlertTypeBean(
                    item.alertId,
                    item.typeName!!,
                    item.isCheck
                )
            )
        }
        binding.typeRadio.setChecked(true)
    }

    /**
     * Called by AlertTypeAdapter when its selection changes; with three types selected the label
     * becomes the type string followed by " ( 3 )".
     */
    override fun onTypeCountChanged() {
        binding.typeRadio.setText(
            context.getString(R.string.type) + " ( " + typeAdapter!!.selectedCount() + " )"
        )
    }

    override fun onObjectCountChanged() {
        binding.objectRadio.setText(
            context.getString(R.string.`object`) + " ( " + objectAdapter().selectedCount() + " )"
        )
    }

    /**
     * The search is reset after closing, so the dialog reopens with no query, focus or keyboard.
     */
    override fun dismiss() {
        super.dismiss()
        binding.searchView.setQuery("", false)
        binding.searchView.clearFocus()
        AppUtils.hideKeyboard(context, binding.searchView)
    }

    override fun onBackPressed() {
        // super runs first; resetFilter then checks isShowing, so it does not dismiss a second
        // time.
        super.onBackPressed()
        resetFilter()
    }

    /**
     * The query is cleared before the adapter is swapped, so the new list starts unfiltered and
     * the empty view stays hidden until a new filter result arrives.
     */
    override fun onCheckedChanged(radioGroup: RadioGroup, checkedId: Int) {
        binding.searchView.setQuery("", false)
        binding.searchView.clearFocus()
        AppUtils.hideKeyboard(context, binding.searchView)
        binding.emptyLayout.emptyView.setVisibility(View.INVISIBLE)
        if (radioGroup.getCheckedRadioButtonId() == R.id.companyRadio) {
            companyAdapter().clearSearch()
            binding.recyclerView.setAdapter(companyAdapter())
            // The scroll is posted so it runs after the newly set adapter has been attached and
            // laid out. Objects scroll at once, and branches do not scroll.
            binding.recyclerView.post(object : Runnable {
                override fun run() {
                    scrollToSelectedCompany()
                }
            })
        } else if (radioGroup.getCheckedRadioButtonId() == R.id.typeRadio) {
            typeAdapter!!.clearSearch()
            binding.recyclerView.setAdapter(typeAdapter)
            binding.recyclerView.post(object : Runnable {
                override fun run() {
                    scrollToSelectedType()
                }
            })
        } else if (radioGroup.getCheckedRadioButtonId() == R.id.branchRadio) {
            branchAdapter().clearSearch()
            binding.recyclerView.setAdapter(branchAdapter())
        } else {
            objectAdapter().clearSearch()
            binding.recyclerView.setAdapter(objectAdapter())
            if (objectAdapter().selectedCount() == 1) {
                binding.recyclerView.smoothScrollToPosition(objectAdapter().selectedPosition())
            }
        }
        updateCountLabels()
    }

    /**
     * Sets all four labels together, unlike the two count callbacks, which each update a single
     * label.
     */
    private fun updateCountLabels() {
        binding.typeRadio.setText(
            context.getString(R.string.type) + " ( " + typeAdapter!!.selectedCount() + " )"
        )
        binding.companyRadio.setText(
            context.getString(R.string.company) + " ( " + companyAdapter().selectedCount() + " )"
        )
        binding.branchRadio.setText(
            context.getString(R.string.branch) + " ( " + branchAdapter().selectedCount() + " )"
        )
        binding.objectRadio.setText(
            context.getString(R.string.`object`) + " ( " + objectAdapter().selectedCount() + " )"
        )
    }

    private inner class FilterCompleteListener : Filter.FilterListener {
        override fun onFilterComplete(count: Int) {
            // count is the number of rows left after filtering: 0 shows the empty view, and any
            // other count removes it from layout.
            binding.emptyLayout.emptyView.setVisibility(if (count == 0) View.VISIBLE else View.GONE)
        }
    }

    private inner class QueryListener : SearchView.OnQueryTextListener {
        override fun onQueryTextSubmit(query: String): Boolean {
            AppUtils.hideKeyboard(hostActivity(), binding.searchView)
            return true
        }

        override fun onQueryTextChange(query: String): Boolean {
            // Any checked id other than company, branch or type, including none checked, falls
            // through to the object list.
            val checkedRadioButtonId = binding.radioGroup.getCheckedRadioButtonId()
            var filter: Filter
            var listener: Filter.FilterListener
            if (checkedRadioButtonId == R.id.companyRadio) {
                filter = companyAdapter().filter
                listener = FilterCompleteListener()
            } else if (checkedRadioButtonId == R.id.branchRadio) {
                filter = branchAdapter().filter
                listener = FilterCompleteListener()
            } else if (checkedRadioButtonId == R.id.typeRadio) {
                filter = typeAdapter!!.filter
                listener = FilterCompleteListener()
            } else {
                filter = objectAdapter().filter
                listener = FilterCompleteListener()
            }
            filter.filter(query, listener)
            return true
        }
    }

    private class AlertTypeNamer : BaseRecyclerAdapter.FilterMatcher<AlertTypeBean> {
        override fun apply(item: AlertTypeBean): String {
            // On a null typeName, toString() yields the text "null", so searching never fails on a
            // missing name.
            return item.typeName.toString()
        }
    }
}
