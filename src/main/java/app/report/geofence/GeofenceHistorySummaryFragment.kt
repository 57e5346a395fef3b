package app.report.geofence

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

/**
 * Geofence visit summary per vehicle, with a vehicle filter dialog and a per-item detail screen.
 */
class GeofenceHistorySummaryFragment : BaseReportFragment<GeofenceSummaryReportItem>(), FilterDialog2.FilterListener {

    /**
     * Nullable here, unlike the ADAS fragments. It stays null until a filter is applied and is
     * passed to the load as is.
     */
    private var filterIds: String? = null

    override fun getReportKey(): String =
        "geofence_history_summary"

    override fun getScreenTitle(): String =
        requireActivity().getString(R.string.GEOFENCE_REPORT)

    val filterTitle: String
        get() = requireActivity().getString(R.string.master_object)

    override fun getReportId(): String =
        "2318"

    override fun getDetailReportId(): String =
        "2317"

    val category: String
        get() = "Overview"

    /**
     * The events title comes from a different string than the toolbar title.
     */
    val eventsTitle: String
        get() = requireActivity().getString(R.string.geofence_history)

    override fun onFilterApplied(companyIds: String, branchIds: String, vehicleIds: String) {
        // Stored before reloadData because the load reads filterIds.
        filterIds = vehicleIds
        requireActivity().invalidateOptionsMenu()
        mode = "Filter"
        reloadData()
        logEvent("report_filter", getReportKey())
    }

    fun reloadData() {
        viewModel.loadGeofenceSummary(fromCalendar, toCalendar, filterIds, mode)
        showLoading()
        adapter?.clearData()
        // Clears the second list so rows from the previous range are not shown while loading.
        secondaryAdapter?.clearItems()
    }

    fun observeResults() {
        // Tied to the view lifecycle. Progress is hidden on success, on error and on any other
        // state.
        viewModel.geofenceSummaries.observe(viewLifecycleOwner) { resource ->
            hideLoading()
            when (resource) {
                is Resource.Success -> {
                    session.searchQuery = ""
                    adapter?.setData(resource.data)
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
        // Creates a new dialog on each call. No reference is kept.
        return FilterDialog2(requireActivity(), this)
    }

    override fun onItemClick(item: GeofenceSummaryReportItem) {
        // The extra keys must match what GeofenceReportDetailActivity reads.
        val intent = Intent(requireActivity(), GeofenceReportDetailActivity::class.java)
        intent.putExtra("geofenceReportData", item)
        // Calendar to Date to epoch milliseconds.
        intent.putExtra("from", fromCalendar.time.time)
        intent.putExtra("to", toCalendar.time.time)
        intent.putExtra("datePosition", datePosition)
        startActivity(intent)
        // Clears the saved search text after leaving for the detail screen.
        session.searchQuery = ""
    }

    override fun loadData() {
        // Load right away when allowed, otherwise ask for a filter first
        if (AppUtils.hasDefaultFilter()) {
            reloadData()
        } else {
            filterDialog?.show()
        }
        // Registered after the first load has been started or the dialog shown.
        observeResults()
    }
}
