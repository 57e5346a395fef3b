package app.reports.travelsummary

import android.content.Intent
import app.adapters.TravelSummaryAdapter
import app.filter.FilterDialog2
import app.map.Resource
import app.reports.BaseReportFragment
import com.welratec.report.overview.FixTableLayout
import com.welratec.trakzeelocal.R
import app.errors.ErrorHandler
import app.base.BaseFilterDialog
import app.tableitem.TableTitleItem
import app.table.ReportTableAdapter
import welratec.trakzee.models.Header
import welratec.trakzee.models.TravelAndStopSummaryItem
import welratec.trakzee.reports.travelsummary.TravelDetailActivity
import app.utils.AppUtils

class TravelSummaryFragment :
    BaseReportFragment<TravelAndStopSummaryItem>(),
    FilterDialog2.FilterListener {

    // Travel-specific state
    private var vehicleFilter: String? = null

    override fun getReportId() = "1228"
    override fun getDetailReportId() = "1229"
    override fun getReportKey() = "travel_summary"
    override fun getScreenName() = "Overview"

    override fun getReportName(): String =
        requireActivity().getString(R.string.TRAVEL_SUMMARY)

    override fun getScreenTitle(): String =
        requireActivity().getString(R.string.travel_summary)

    override fun getCornerText(): String =
        requireActivity().getString(R.string.master_object)

    // ===== Factory methods =====

    override fun createAdapter(): TravelSummaryAdapter =
        TravelSummaryAdapter(requireActivity())

    override fun buildTitleItems(headers: List<Header>): ArrayList<TableTitleItem> =
        TravelAndStopSummaryItem.getTitleItems(requireActivity(), headers)

    override fun createTableAdapter(
        fixTableLayout: FixTableLayout,
        titleItems: ArrayList<TableTitleItem>,
        bottomTextItems: ArrayList<TableTitleItem>,
        cornerText: String,
    ): ReportTableAdapter<TravelAndStopSummaryItem> =
        ReportTableAdapter(fixTableLayout, titleItems, bottomTextItems, cornerText)

    override fun createDialog(): BaseFilterDialog =
        FilterDialog2(requireActivity(), this)

    // ===== Lifecycle =====

    override fun loadReportData() {
        // When direct loading is allowed, the report is requested right away. Otherwise the filter
        // dialog opens first, so nothing is requested until a filter is chosen.
        if (AppUtils.hasDefaultFilter()) {
            loadData()
        } else {
            filterDialog?.show()
        }
        // The observer is attached on both paths, after the first request or dialog, so the result
        // is handled whichever branch ran.
        observeViewModel()
    }

    fun observeViewModel() {
        viewModel.travelAndStopSummaries.observe(viewLifecycleOwner) { state ->
            handleUiState(state)
        }
    }

    private fun handleUiState(state: Resource<ArrayList<TravelAndStopSummaryItem>>) {
        // The loading indicator is hidden before the branch, so it is hidden for every state.
        hideLoading()

        when (state) {
            is Resource.Success -> {
                // A new result clears the shared search text, so an old query does not filter the
                // fresh rows.
                session.searchQuery = ""
                adapter?.setData(state.data)
                secondaryAdapter?.replaceItems(state.data)
            }

            is Resource.Error -> {
                ErrorHandler.handle(state, requireActivity())
            }

            else -> {}
        }
    }

    // ===== Travel-specific behaviour =====
    override fun loadData() {
        // The request goes out with the current mode, then both tables are emptied, so old rows
        // are not shown while loading.
        viewModel.getTravelSummaryData(fromCalendar, toCalendar, vehicleFilter, mode)
        showLoading()
        adapter?.clearData()
        secondaryAdapter?.clearItems()
    }

    override fun onItemClick(item: TravelAndStopSummaryItem) {
        startActivity(
            Intent(activity, TravelDetailActivity::class.java)
                .putExtra("travelSummaryData", item)
                .putExtra("from", fromCalendar.time.time)
                .putExtra("to", toCalendar.time.time)
                .putExtra("datePosition", datePosition)
        )
        session.searchQuery = ""
    }

    override fun onFilterApplied(companyIds: String, branchIds: String, vehicleIds: String) {
        // Only vehicle ids are kept. Company and branch ids are not used by this report.
        vehicleFilter = vehicleIds
        requireActivity().invalidateOptionsMenu()
        // The mode must be set before refreshData, which passes it to the request.
        mode = "Filter"
        loadData()
        logEvent("report_filter", getReportKey())
    }
}
