/*
 * Fuel fill/drain summary report built on BaseReportFragment's hooks. It supplies report ids,
 * titles, adapters and a vehicle filter dialog, and asks the view model for data using the date
 * range and the company, branch and vehicle ids. Observed results fill both the main adapter and
 * the secondary adapter. Applying a filter stores the new ids and reloads. Tapping a row opens a
 * detail screen chosen by the current view mode.
 */
package ui.fuelfilldrain

import android.content.Intent
import app.adapters.FuelFillDrainSummaryAdapter
import app.filter.VehicleFilterDialog
import app.filter.VehicleFilterDialog.OnFilterApplyListener
import app.map.Resource
import app.reports.BaseReportFragment
import app.table.ReportTableAdapter
import com.welratec.report.overview.FixTableLayout
import com.welratec.trakzeelocal.R
import app.tableitem.TableTitleItem
import app.errors.ErrorHandler
import app.utils.AppUtils
import app.base.BaseFilterDialog
import welratec.trakzee.models.FuelFillDrainSummaryItem
import welratec.trakzee.models.Header
import welratec.trakzee.reports.fuelfilldrain.FuelDetailCardActivity
import welratec.trakzee.reports.fuelfilldrain.FuelFillDrainDetailActivity

class FuelFillDrainSummaryFragment : BaseReportFragment<FuelFillDrainSummaryItem>(), OnFilterApplyListener {

    override fun getScreenName(): String =
        "fuel_fill_drain_summary"
    override fun getReportKey(): String =
        "Overview"
    override fun getScreenTitle(): String =
        requireActivity().getString(R.string.fill_drain_summary)
    val defaultTitle: String
        get() = requireActivity().getString(R.string.fill_drain_summary)


    override fun getReportId(): String =
        "2903"

    override fun getDetailReportId(): String =
        "2904"

    override fun getCornerText(): String =
        requireActivity().getString(R.string.master_object)

    override fun createDialog(): BaseFilterDialog {
        return VehicleFilterDialog(requireActivity(), this)
    }


    override fun createAdapter(): FuelFillDrainSummaryAdapter {
        return FuelFillDrainSummaryAdapter(requireActivity())
    }

    override fun createTableAdapter(
        fixTableLayout: FixTableLayout,
        titleItems: ArrayList<TableTitleItem>,
        bottomTextItems: ArrayList<TableTitleItem>,
        cornerText: String
    ): ReportTableAdapter<FuelFillDrainSummaryItem> {
        return ReportTableAdapter(fixTableLayout, titleItems, bottomTextItems, cornerText)
    }

    /**
     * The request starts first; the spinner then shows and both adapters are emptied, so rows from
     * the previous query do not stay visible while the result is pending.
     */
    override fun loadData() {
        viewModel.loadFuelFillDrainSummary(fromCalendar, toCalendar, companyIds, branchIds, vehicleIds)
        showLoading()
        adapter?.clearData()
        secondaryAdapter?.clearItems()
    }

    override fun loadReportData() {

        // Without a usable filter selection the filter dialog is shown before loading
        if (AppUtils.hasDefaultFilter()) loadData() else filterDialog?.show()
        // The observer is registered even when only the dialog was shown, so results from a load
        // started later through onFiltersApplied are still received.
        observeSummaryState()
    }

    override fun buildTitleItems(headers: List<Header>): ArrayList<TableTitleItem> {
        return FuelFillDrainSummaryItem.getTitleItems(requireActivity(), headers)
    }

    fun observeSummaryState() {

        viewModel.fuelFillDrainSummary.observe(viewLifecycleOwner) { state ->
            hideLoading()
            when (state) {
                is Resource.Success -> {
                    // The stored search text is cleared so the fresh rows are not shown through an
                    // old filter.
                    session.searchQuery = ""
                    // Both adapters receive the same list instance through an unchecked cast of
                    // the payload.
                    adapter?.setData(state.data as ArrayList<FuelFillDrainSummaryItem>)
                    secondaryAdapter?.replaceItems(state.data as ArrayList<FuelFillDrainSummaryItem>)
                }

                is Resource.Error -> ErrorHandler.handle(state, requireActivity())
                else -> {}
            }
        }
    }

    override fun onItemClick(item: FuelFillDrainSummaryItem) {
        // In the table view (mode 0) the detail list opens, otherwise the card screen. Both receive
        // the item and the date range in epoch milliseconds.
        startActivity(
            (if (currentViewMode == 0) Intent(requireActivity(), FuelFillDrainDetailActivity::class.java) else Intent(requireActivity(), FuelDetailCardActivity::class.java))
                .putExtra("FuelFillDrainSummaryData", item)
                .putExtra("from", fromCalendar.timeInMillis)
                .putExtra("to", toCalendar.timeInMillis)
        )
        // The search text is also cleared when the user leaves for the detail screen.
        session.searchQuery = ""
    }

    /**
     * Invalidating the options menu makes the activity rebuild it so it reflects the new selection
     * before the reload starts.
     */
    override fun onFiltersApplied(companyIds: String, branchIds: String, vehicleIds: String) {
        this.companyIds = companyIds
        this.branchIds = branchIds
        this.vehicleIds = vehicleIds
        requireActivity().invalidateOptionsMenu()
        loadData()
        logEvent("report_filter", getScreenName())
    }

    /**
     * These start as "0" and are sent in that form until onFiltersApplied replaces them.
     */
    private var companyIds = "0"
    private var branchIds = "0"
    private var vehicleIds = "0"

    companion object
}
