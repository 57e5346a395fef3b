/*
 * Runs a dialog where the user narrows driver reports by company, branch, driver and, when shown,
 * a rating. It keeps two states apart: the selections shown in the lists and the last applied
 * ones. The company and branch lists and their applied ids come from BaseFilterDialog, while the
 * driver ids and the rating are held here. A radio tab picks which adapter the single RecyclerView
 * and search box work on. Apply checks the selections, copies them into the applied state and
 * tells the listener. Cancel, back and the navigation icon copy the applied state back into the
 * lists before dismissing.
 */
package app.filter

import adapters.DriverFilterAdapter
import adapters.ValmeDorFilterAdapter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Filter
import android.widget.Toast
import androidx.appcompat.widget.SearchView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import app.dialogs.BaseRecyclerAdapter
import app.base.BaseFilterDialog
import app.layout.binding.FilterBinding
import com.welratec.trakzeelocal.R
import welratec.trakzee.models.DriverItem
import welratec.trakzee.models.ValmeDorSummaryItem

/**
 * The driver reports' filter: company, branch, driver and (with showRating) the eco-driving
 * rating. The host hands the drivers in with setDriverList once it has fetched them; at first all
 * are checked. Apply needs a company, a branch and a driver; back drops unapplied changes.
 */
open class DriverFilterDialog(
    activity: FragmentActivity,
    private val listener: Listener?,
    private val showRating: Boolean = true,
) : BaseFilterDialog(activity) {

    interface Listener {
        fun applyFilter(companyIds: String, branchIds: String, driverIds: String, rating: String)
    }

    private lateinit var binding: FilterBinding
    private val driverAdapter = DriverFilterAdapter(activity)
    private val ratingAdapter = ValmeDorFilterAdapter(activity)
    /**
     * Comma-joined ids of the drivers last applied; cancelFilter re-checks drivers from this
     * string.
     */
    private var appliedDriverIds = ""
    private var appliedRating = ALL_RATINGS

    init {
        val titles = activity.resources.getStringArray(R.array.valme_dor_rating_title)
        val values = activity.resources.getStringArray(R.array.valme_dor_rating_value)
        // Pairs titles[i] with values[i] by index, so the values array needs at least as many
        // entries as the titles array, or building the list throws.
        ratingAdapter.submitFilterItems(ArrayList(titles.indices.map { i ->
            ValmeDorSummaryItem.ValmeDorSummary().apply {
                filterTitle = titles[i]
                filterValue = values[i]
            }
        }))
        // Checking or unchecking a driver changes the count in the driver tab's label.
        driverAdapter.setChildCheckListener(object : DriverFilterAdapter.OnChildCheckChangeListener {
            override fun onSelectionChanged() = updateLabels()
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = FilterBinding.inflate(LayoutInflater.from(context))
        setContentView(binding.root)
        setupSearchView(binding.searchView)
        binding.toolbarLayout.toolbar.title = context.getString(R.string.report_filter_title)
        binding.toolbarLayout.toolbar.inflateMenu(R.menu.menu_filter_apply)
        binding.toolbarLayout.toolbar.setOnMenuItemClickListener {
            if (it.itemId == R.id.menu_apply) applyFilter()
            true
        }
        binding.toolbarLayout.toolbar.setNavigationOnClickListener { cancelFilter() }
        binding.typeRadio.text = context.getString(R.string.rating)
        // The rating list reuses the layout's type tab; with showRating false that tab is hidden.
        binding.typeRadio.visibility = if (showRating) View.VISIBLE else View.GONE
        binding.recyclerView.layoutManager = LinearLayoutManager(context)
        // Any tab change rebuilds the list through showList.
        binding.radioGroup.setOnCheckedChangeListener { _, _ -> showList() }
        binding.searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean = true

            override fun onQueryTextChange(query: String): Boolean {
                // Filters whichever adapter the checked tab selects; the empty view shows only
                // when the query leaves no rows.
                currentAdapter().filter.filter(query, Filter.FilterListener { count ->
                    binding.emptyLayout.emptyView.visibility = if (count == 0) View.VISIBLE else View.GONE
                })
                return true
            }
        })
        setOnDataChangeListener { updateLabels() }
        refreshSelections()
        // Checked after the tab listener is set, so showList runs and the company list becomes the
        // first adapter shown.
        binding.companyRadio.isChecked = true
    }

    /** The drivers to pick from; all of them start checked and applied. */
    fun setDriverList(drivers: ArrayList<DriverItem.Driver>) {
        drivers.forEach { it.isCheck = true }
        driverAdapter.setDrivers(drivers)
        // All drivers start checked, so the applied ids begin as every driver, and a cancel before
        // any apply restores all of them.
        appliedDriverIds = driverAdapter.selectedIdsString
        updateLabels()
    }

    private fun currentAdapter(): BaseRecyclerAdapter<*, *> = when (binding.radioGroup.checkedRadioButtonId) {
        R.id.branchRadio -> branchAdapter
        R.id.objectRadio -> driverAdapter
        R.id.typeRadio -> ratingAdapter
        else -> companyAdapter
    }

    private fun showList() {
        binding.searchView.setQuery("", false)
        binding.searchView.clearFocus()
        binding.emptyLayout.emptyView.visibility = View.GONE
        companyAdapter.clearFilter()
        branchAdapter.clearFilter()
        driverAdapter.clearFilter()
        ratingAdapter.clearFilter()
        binding.recyclerView.adapter = currentAdapter()
    }

    private fun updateLabels() {
        // setDriverList and the driver check listener can run before onCreate has inflated the
        // views, so this returns early until then.
        if (!::binding.isInitialized) return
        binding.companyRadio.text = context.getString(R.string.report_filter_company, companyAdapter.getSelectedCount())
        binding.branchRadio.text = context.getString(R.string.report_filter_branch, branchAdapter.getSelectedCount())
        binding.objectRadio.text = context.getString(R.string.report_filter_driver, driverAdapter.countSelected())
    }

    private fun applyFilter() {
        val companyIds = companyAdapter.selectedIds
        val branchIds = branchAdapter.selectedIds
        val driverIds = driverAdapter.selectedIdsString
        // Checks run in the order company, branch, driver: with companies picked but no branch,
        // only the branch toast shows and nothing is applied.
        val message = when {
            companyIds.isEmpty() -> R.string.report_filter_select_company
            branchIds.isEmpty() -> R.string.report_filter_select_branch
            driverIds.isEmpty() -> R.string.please_select_driver
            else -> null
        }
        if (message != null) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
            return
        }
        // The applied state is updated before the listener is told, so a later cancel restores
        // exactly what was sent.
        setDefaultFilter(false)
        setAppliedCompanyId(companyIds)
        setAppliedBranchId(branchIds)
        appliedDriverIds = driverIds
        appliedRating = ratingAdapter.selectedFilter
        listener?.applyFilter(companyIds, branchIds, driverIds, appliedRating)
        if (isShowing) dismiss()
    }

    private fun cancelFilter() {
        selectCompany(getAppliedCompanyId())
        selectBranch(getAppliedBranchId())
        refreshSelections()
        // Membership is tested on strings: with applied ids "12,7", a driver with driverId 7 is
        // checked and one with driverId 5 is not.
        val applied = appliedDriverIds.split(",")
        val drivers = driverAdapter.getFilteredItems()
        drivers.forEach { it.isCheck = it.driverId.toString() in applied }
        // The row with driverId 0 is checked only when every other row is checked; with three
        // drivers of which two are checked, it ends unchecked.
        drivers.firstOrNull { it.driverId == 0 }?.isCheck = drivers.all { it.driverId == 0 || it.isCheck }
        driverAdapter.notifyDataSetChanged()
        ratingAdapter.selectFilter(appliedRating)
        if (isShowing) dismiss()
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // Back reverts unapplied choices the same way the navigation icon does.
        cancelFilter()
    }

    private companion object {
        const val ALL_RATINGS = "All"
    }
}
