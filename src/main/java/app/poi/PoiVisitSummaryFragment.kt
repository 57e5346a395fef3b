/*
 * Shows the POI visit summary report on top of `BaseReportFragment` by supplying its report id,
 * titles, adapters and filter dialog. `loadReportData` either starts a load or shows the filter
 * dialog, then observes `viewModel.getPoiSummary()`. `loadData` asks the view model for the
 * current range, vehicles and POI id and clears both adapters. Results arrive in `handlePoiData`,
 * which fills the table adapter and the secondary adapter, or passes errors to `ErrorHandler`.
 * Tapping an item opens `PoiDetailActivity` with the item and the current date range.
 */
package app.poi

import app.report.*
import android.content.Intent
import app.table.ReportTableAdapter
import app.reports.BaseReportFragment
import com.welratec.report.overview.FixTableLayout
import com.welratec.trakzeelocal.R
import app.tableitem.TableTitleItem
import app.errors.ErrorHandler
import app.utils.AppUtils
import app.filter.FilterDialog2
import app.base.BaseFilterDialog
import welratec.trakzee.models.Header
import welratec.trakzee.models.POISummaryItem
import welratec.trakzee.reports.poisummary.PoiDetailActivity
import app.adapters.PoiSummaryAdapter
import app.map.Resource

class PoiVisitSummaryFragment : BaseReportFragment<POISummaryItem>(), FilterDialog2.FilterListener {

    private var vehicleIds : String? = null
    /**
     * Passed as the POI id on every load; it is private and never reassigned in this class, so it
     * stays 0.
     */
    private var poiId = 0


    fun observeData() {
        viewModel.getPoiSummary().observe(viewLifecycleOwner) {
            handlePoiData(it)
        }
    }

    /**
     * Loading is hidden for every outcome, including a null resource.
     */
    private fun handlePoiData(resource: Resource<Any?>?) {
        hideLoading()
        when (resource) {
            is Resource.Success -> {
                sessionHelper.setReportMessage("")
                adapter?.run {
                    // `data` must be an `ArrayList<POISummaryItem>`; any other type makes this
                    // cast throw.
                    addData(resource.data as ArrayList<POISummaryItem>)
                }
                // The same list also fills the secondary adapter, so both views show one result
                // set.
                secondaryAdapter?.run {
                    setItems(resource.data as ArrayList<POISummaryItem>)
                }
            }
            is Resource.Error -> {
                // On error both adapters stay empty, as cleared by `loadData`.
                ErrorHandler.handleError(
                    resource,
                    requireActivity()
                )
            }
            null -> {}
        }
    }

    /**
     * Stores the chosen vehicles for `loadData`, marks the action as "Filter" and reloads.
     */
    override fun onFilterApplied(companyIds: String, branchIds: String, vehicleIds: String) {
        this.vehicleIds = vehicleIds
        requireActivity().invalidateOptionsMenu()
        action = "Filter"
        loadData()
        logEvent("report_filter", getScreenName())
    }

    /**
     * Clearing both adapters keeps new results from being appended to the previous ones.
     */
    override fun loadData() {
        viewModel.loadPoiSummary(calFrom, calTo, vehicleIds, poiId, getReportParams())
       showLoading()
        adapter?.clearData()
        secondaryAdapter?.clearItems()
    }

    fun getReportTypeId() = "0"

    fun getReportMode(): String = "Overview"

    override fun getScreenName() = "address_visit_summary"

    override fun getCornerText(): String = requireActivity().getString(R.string.master_object)

    /**
     * Column titles are built from the headers the base class passes in.
     */
    override fun buildTitleItems(headers: List<Header>): ArrayList<TableTitleItem> {
        return POISummaryItem.getTitleItems(requireActivity(), headers)
    }

    override fun loadReportData() {
        // Without a default filter the dialog is shown instead. Its apply step calls
        // loadData.
        if (AppUtils.getUtil.hasDefaultFilter()) {
            loadData()
        } else {
            filterDialog?.show()
        }
        // The observer is attached in both branches, so results from a load started later by the
        // dialog are also received.
        observeData()
    }


    /**
     * Fixed report id used to identify this report.
     */
    override fun getReportId() = "2316"


    override fun createTableAdapter(
        fixTableLayout: FixTableLayout,
        titleItems: ArrayList<TableTitleItem>,
        bottomTextItems: ArrayList<TableTitleItem>,
        cornerText: String
    ): ReportTableAdapter<POISummaryItem> {
        return ReportTableAdapter(
            fixTableLayout,
            titleItems,
            bottomTextItems,
            cornerText
        )
    }

    override fun createAdapter() = PoiSummaryAdapter(requireActivity())

    override fun getReportName(): String {
        return requireActivity().getString(R.string.poi_visits)
    }

    override fun createDialog(): BaseFilterDialog? {
        return FilterDialog2(
            requireActivity(),
            this
        )
    }

    override fun getScreenTitle(): String = resources.getString(R.string.poi_summary)

    /**
     * The detail screen gets the item plus the range in milliseconds and `datePosition`, so it can
     * show the same period.
     */
    override fun onItemClick(item: POISummaryItem) {
        startActivity(
            Intent(
                activity,
                PoiDetailActivity::class.java
            ).putExtra("poiSummaryData", item)
                .putExtra("to", calTo.timeInMillis)
                .putExtra("from", calFrom.timeInMillis)
                .putExtra("datePosition", datePosition)
        )
        // Clears the report message after the detail screen is started.
        sessionHelper.setReportMessage("")
    }

}
