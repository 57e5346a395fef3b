/*
 * A lock/unlock summary report built on the base report fragment, which supplies the title, report
 * ids, table and list adapters, and a FilterDialog2 for choosing vehicles. Each load asks the view
 * model for the summary over the selected date range and vehicle ids, shows loading and empties
 * both adapters. The observer attached in loadReportData hides loading, then fills both adapters
 * on success or passes errors to ErrorHandler. Tapping a row opens LockUnlockDetailActivity with
 * the item, the range and the vehicle.
 */
package app.lockunlock

import app.report.*
import android.content.Intent
import app.adapters.LockUnlockSummaryAdapter
import app.filter.FilterDialog2
import app.map.Resource
import app.reports.BaseReportFragment
import app.base.BaseFilterDialog
import com.welratec.report.overview.FixTableLayout
import com.welratec.trakzeelocal.R
import app.errors.ErrorHandler
import app.table.ReportTableAdapter
import app.tableitem.TableTitleItem
import welratec.trakzee.models.Header
import welratec.trakzee.models.LockUnlockSummaryItem
import welratec.trakzee.reports.lockunlock.LockUnlockDetailActivity

class LockUnlockSummaryFragment : BaseReportFragment<LockUnlockSummaryItem>(), FilterDialog2.FilterListener {
    override fun getScreenTitle(): String = requireActivity().getString(R.string.lock_unlock_summary)
    override val toolbarTitle: String get() = requireActivity().getString(R.string.lock_unlock_summary)
    override fun getReportId(): String = "3232"
    /**
     * Returns the same literal as getReportId, so the two must be changed together.
     */
    val reportCode: String get() = "3232"
    override fun getReportKey(): String = "lock_unlock_summary"
    /**
     * The JvmName keeps this getter from clashing on the JVM with the getReportKey() function
     * declared above.
     */
    val reportKey: String @JvmName("reportKeyName") get() = getReportKey()
    override val subtitle: String get() = "Overview"
    override fun createTableAdapter(
        fixTableLayout: FixTableLayout,
        titleItems: ArrayList<TableTitleItem>,
        bottomTextItems: ArrayList<TableTitleItem>,
        cornerText: String,
    ): ReportTableAdapter<LockUnlockSummaryItem> {
        return ReportTableAdapter(fixTableLayout, titleItems, bottomTextItems, cornerText)
    }

    override fun createAdapter(): LockUnlockSummaryAdapter = LockUnlockSummaryAdapter()

    override fun createDialog(): BaseFilterDialog =
        FilterDialog2(requireActivity(), this)

    override fun buildTitleItems(headers: List<Header>): ArrayList<TableTitleItem> {
        return LockUnlockSummaryItem.getTitleItems(requireActivity(), headers)
    }

    override fun loadData() = reloadData()

    /**
     * selectedVehicleIds stays "" until a filter is applied, so loads before that send an empty id
     * list.
     */
    fun reloadData() {
        viewModel.loadLockUnlockSummary(fromCalendar(), toCalendar(), selectedVehicleIds)
        showLoading()
        adapter?.clearData()
        secondaryAdapter?.clearItems()
    }

    override fun onItemClick(item: LockUnlockSummaryItem) {
        Intent(requireActivity(), LockUnlockDetailActivity::class.java).run {
            putExtra("lockUnlockData", item)
            // Calendar.time.time gives the range bounds as epoch milliseconds.
            putExtra("from", fromCalendar().time.time)
            putExtra("to", toCalendar().time.time)
            putExtra("vehicleId", item?.vehicleId)
            putExtra("datePosition", getDatePosition())
            startActivity(this)
        }
    }

    override fun getCornerText(): String = requireActivity().getString(R.string.master_object)

    /** The filter dialog offers the report's vehicles, so they are fetched before it opens. */
    override fun shouldLoadOnStart(): Boolean = true

    /**
     * The observer is attached before the dialog opens, so results of a load started by applying
     * the filter reach the adapters.
     */
    override fun loadReportData() {
        observeSummary()
        filterDialog?.show()
    }

    override fun onFilterApplied(
        companyIds: String,
        branchIds: String,
        vehicleIds: String,
    ) {
        // Only vehicle ids are kept; the company and branch ids are not used by this report's
        // query.
        selectedVehicleIds = vehicleIds
        requireActivity().invalidateOptionsMenu()
        setMode("Filter")
        reloadData()
        logEvent("report_filter", reportKey)
    }

    private var selectedVehicleIds: String = ""
    fun observeSummary() {
        // On success the search query is reset and the same list fills both adapters. Any other
        // resource only hides the loading indicator.
        viewModel.lockUnlockSummary().observe(viewLifecycleOwner) { resource: Resource<*>? ->
            hideLoading()
            when {
                resource is Resource.Success -> {
                    session.searchQuery = ""
                    adapter?.setData(resource.data as ArrayList<LockUnlockSummaryItem>)
                    secondaryAdapter?.replaceItems(resource.data as ArrayList<LockUnlockSummaryItem>)
                }

                resource is Resource.Error -> ErrorHandler.handleError(resource, requireActivity())
            }
        }
    }
}
