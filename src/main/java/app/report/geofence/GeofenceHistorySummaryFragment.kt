/*
 * Builds a geofence history summary report from the view model's geofenceResults and fills a
 * primary and a secondary adapter. loadReportData either reloads immediately or shows the filter
 * dialog, then registers the observer that hides progress, fills both adapters on success and
 * routes errors to ErrorHandler. reloadData passes the date range, filterIds and filterType to
 * geofenceResultsLoad. Applying a filter records the chosen vehicle ids and reloads. Tapping a row
 * opens the geofence detail activity with the row and the current date range.
 */
package app.report.geofence

import app.report.*
import android.content.Intent
import app.adapters.GeofenceSummaryAdapter
import app.errors.ErrorHandler
import app.filter.FilterDialog2
import app.base.BaseFilterDialog
import app.map.Resource
import app.reports.BaseReportFragment
import app.table.ReportTableAdapter
import app.tableitem.TableTitleItem
import app.utils.AppUtils
import com.welratec.report.overview.FixTableLayout
import com.welratec.trakzeelocal.R
import welratec.trakzee.models.GeofenceSummaryReportItem
import welratec.trakzee.models.Header
import welratec.trakzee.reports.geofence.GeofenceReportDetailActivity

class GeofenceHistorySummaryFragment : BaseReportFragment<GeofenceSummaryReportItem>(), FilterDialog2.FilterListener {

    /**
     * Null until a filter is applied, so the first automatic load passes null to
     * geofenceResultsLoad.
     */
    private var filterIds: String? = null

    /**
     * The values live in properties with renamed JVM getters; the overriding getX methods below
     * delegate to them, avoiding signature clashes.
     */
    @get:JvmName("reportKeyName") val reportKey: String
        get() = "geofence_history_summary"
    override fun getReportKey(): String = reportKey

    /**
     * The screen title comes from this override through getScreenTitle.
     */
    override val toolbarTitle: String
        get() = requireActivity().getString(R.string.GEOFENCE_REPORT)

    override val filterTitle: String
        get() = requireActivity().getString(R.string.master_object)

    @get:JvmName("reportIdName") val reportId: String
        get() = "2318"
    override fun getReportId(): String = reportId
    override fun getScreenTitle(): String = toolbarTitle

    @get:JvmName("detailReportIdName") val detailReportId: String
        get() = "2317"
    override fun getDetailReportId(): String = detailReportId

    val category: String
        get() = "Overview"

    /**
     * Uses requireActivity, so reading it throws if the fragment is detached.
     */
    val eventsTitle: String
        get() = requireActivity().getString(R.string.geofence_history)

    /**
     * Only vehicleIds is kept. The options menu is invalidated so it rebuilds after the filter
     * changes.
     */
    override fun onFilterApplied(companyIds: String, branchIds: String, vehicleIds: String) {
        filterIds = vehicleIds
        requireActivity().invalidateOptionsMenu()
        filterSelected("Filter")
        reloadData()
        logEvent("report_filter", reportKey)
    }

    override fun loadData() = reloadData()

    fun reloadData() {
        // The request result arrives through the geofenceResults observer, not from this call.
        viewModel.geofenceResultsLoad(fromDate, toDate, filterIds, filterType)
        showProgress()
        // Both adapters are reset before results arrive, so old rows are not shown beside the new
        // query.
        adapter?.refresh()
        secondaryAdapter?.clearItems()
    }

    fun observeResults() {
        viewModel.geofenceResults.observe(viewLifecycleOwner) { resource ->
            hideProgress()
            // Only Success and Error are handled; any other state just hides progress.
            when (resource) {
                is Resource.Success -> {
                    // The stored search text is cleared whenever new rows are applied.
                    session.searchQuery = ""
                    adapter?.items = resource.data
                    secondaryAdapter?.replaceItems(resource.data)
                }
                is Resource.Error -> ErrorHandler.handle(resource, requireActivity())
                else -> {}
            }
        }
    }

    override fun buildTitleItems(headers: List<Header>): ArrayList<TableTitleItem> {
        return GeofenceSummaryReportItem.getTitleItems(requireActivity(), headers)
    }

    override fun createTableAdapter(
        fixTableLayout: FixTableLayout,
        titleItems: ArrayList<TableTitleItem>,
        bottomTextItems: ArrayList<TableTitleItem>,
        cornerText: String
    ): ReportTableAdapter<GeofenceSummaryReportItem> {
        return ReportTableAdapter(fixTableLayout, titleItems, bottomTextItems, cornerText)
    }

    override fun createAdapter(): GeofenceSummaryAdapter {
        return GeofenceSummaryAdapter(requireActivity())
    }

    override fun createDialog(): BaseFilterDialog {
        return FilterDialog2(requireActivity(), this)
    }

    override fun onItemClick(item: GeofenceSummaryReportItem) {
        // The detail screen gets the row under "geofenceReportData" plus the range bounds and
        // datePosition.
        val intent = Intent(requireActivity(), GeofenceReportDetailActivity::class.java)
        intent.putExtra("geofenceReportData", item)
        intent.putExtra("from", fromDate.time.time)
        intent.putExtra("to", toDate.time.time)
        intent.putExtra("datePosition", datePosition)
        startActivity(intent)
        // The search text is cleared after leaving for the detail screen.
        session.searchQuery = ""
    }

    /**
     * Without auto-load the user must apply a filter first, and onFilterApplied then triggers
     * reloadData.
     */
    override fun loadReportData() {
        // Load right away when allowed, otherwise ask for a filter first
        if (AppUtils.isAutoLoadEnabled()) {
            reloadData()
        } else {
            filterDialog?.show()
        }
        // The observer is registered on every call, after the load or the dialog is started.
        observeResults()
    }
}
