/*
 * Shows a travel-and-stop summary report as a table, built on a base report fragment that this
 * class feeds with report ids, titles, a row builder, a table adapter and a filter dialog. On
 * first visibility it either loads at once or opens the filter dialog, and then starts observing
 * the view model's travel summary result. refreshData sends the date range, vehicle filter and
 * mode to the view model, then shows loading and clears both adapters. Each result hides loading
 * and then either fills both adapters or hands the error to the error handler. A filter change
 * stores the vehicle ids, switches the mode to "Filter" and reloads.
 */
package app.reports.travelsummary

import android.content.Intent
import app.adapters.TravelSummaryAdapter
import app.filter.FilterDialog2
import app.map.Resource
import app.reports.BaseReportFragment
import com.welratec.report.overview.FixTableLayout
import com.welratec.trakzeelocal.R
import errors.handleError
import app.base.BaseFilterDialog
import app.tableitem.TableTitleItem
import app.table.ReportTableAdapter
import welratec.trakzee.models.Header
import welratec.trakzee.models.TravelAndStopSummaryItem
import welratec.trakzee.reports.travelsummary.TravelDetailActivity
import app.utils.AppUtils
import app.report.sharedViewModel

class TravelSummaryFragment :
    BaseReportFragment<TravelAndStopSummaryItem>(),
    FilterDialog2.FilterListener {

    // Travel-specific state
    private var vehicleFilter: String? = null

    override fun getReportId() = "1228"
    override val filterReportId = "1229"
    override fun getReportKey() = "travel_summary"
    override fun screenType() = "Overview"

    override val headerTitle: String
        get() = requireActivity().getString(R.string.TRAVEL_SUMMARY)

    override val toolbarTitle: String
        get() = requireActivity().getString(R.string.travel_summary)

    override val masterLabel: String
        get() = requireActivity().getString(R.string.master_object)

    // ===== Factory methods =====

    override fun createReportBuilder(): TravelSummaryAdapter =
        TravelSummaryAdapter(requireActivity())

    override fun buildTitleItems(headers: List<Header>): ArrayList<TableTitleItem> =
        TravelAndStopSummaryItem.getTitleItems(requireActivity(), headers)

    override fun createTable(
        fixTableLayout: FixTableLayout,
        titleItems: ArrayList<TableTitleItem>,
        bottomTextItems: ArrayList<TableTitleItem>,
        cornerText: String,
    ): ReportTableAdapter<TravelAndStopSummaryItem> =
        ReportTableAdapter(fixTableLayout, titleItems, bottomTextItems, cornerText)

    override fun createDialog(): BaseFilterDialog =
        FilterDialog2(requireActivity(), this)

    // ===== Lifecycle =====

    override fun onFirstVisible() {
        // When this is false, nothing loads until the user confirms the filter dialog, which
        // arrives through onFilterChanged.
        if (AppUtils.shouldLoadDirectly()) {
            refreshData()
        } else {
            filterDialog?.show()
        }
        observeViewModel()
    }

    fun observeViewModel() {
        viewModel.travelSummaryResult.observe(viewLifecycleOwner) { state ->
            handleUiState(state)
        }
    }

    /**
     * hideLoading runs for every state, including the unhandled ones in the else branch.
     */
    private fun handleUiState(state: Resource<ArrayList<TravelAndStopSummaryItem>>) {
        hideLoading()

        when (state) {
            is Resource.Success -> {
                // Resets the shared search text before the new rows go into both adapters, so a
                // query from an earlier search is not left in the shared state.
                sharedViewModel.setSearchText("")
                adapter?.updateItems(state.data)
                secondaryAdapter?.replaceItems(state.data)
            }

            is Resource.Error -> {
                state.handleError(requireActivity())
            }

            else -> {}
        }
    }

    // ===== Travel-specific behaviour =====
    override fun refreshData() {
        // The load request goes out first, and the old rows are cleared while the loading
        // indicator shows.
        viewModel.loadTravelSummary(fromCalendar, toCalendar, vehicleFilter, mode)
        showLoading()
        adapter?.clearTable()
        secondaryAdapter?.clearItems()
    }

    override fun openDetail(item: TravelAndStopSummaryItem) {
        // Sends the selected row and the date range, given as epoch milliseconds from
        // Calendar.time.time, together with the selected date position.
        startActivity(
            Intent(activity, TravelDetailActivity::class.java)
                .putExtra("travelSummaryData", item)
                .putExtra("from", fromCalendar.time.time)
                .putExtra("to", toCalendar.time.time)
                .putExtra("datePosition", datePosition)
        )
        sharedViewModel.setSearchText("")
    }

    override fun onFilterChanged(companyIds: String, branchIds: String, vehicleIds: String) {
        // Only the vehicle ids are kept, and the company and branch ids are not used here.
        vehicleFilter = vehicleIds
        requireActivity().invalidateOptionsMenu()
        // The mode is sent with every later loadTravelSummary call made through refreshData.
        mode = "Filter"
        refreshData()
        logEvent("report_filter", getReportKey())
    }
}
