/*
 * Shows the AC summary report as a table. loadData asks the view model for rows in the current
 * date range, using the selected vehicle ids and mode. observeResult then feeds each successful
 * result into both adapters and sends errors to ErrorHandler. Applying the filter dialog stores
 * the vehicle ids and reloads. Tapping a row opens the detail screen for that item with the same
 * date range.
 */
package reports.acsummary

import app.adapters.AcSummaryAdapter
import android.content.Intent
import com.welratec.report.overview.FixTableLayout
import com.welratec.trakzeelocal.R
import app.base.BaseFilterDialog
import app.errors.ErrorHandler
import app.filter.FilterDialog2
import app.reports.BaseReportFragment
import app.map.Resource
import app.table.ReportTableAdapter
import app.tableitem.TableTitleItem
import welratec.trakzee.models.AcSummaryItem
import welratec.trakzee.models.Header
import welratec.trakzee.reports.ac.AcDetailActivity
import app.utils.AppUtils

class AcSummaryFragment : BaseReportFragment<AcSummaryItem>(), FilterDialog2.FilterListener {

    /**
     * Stays null until a filter is applied, so a load that runs without the dialog sends null
     * vehicle ids.
     */
    private var selectedVehicleIds: String? = null

    override fun getReportKey() = "ac_summary"

    override fun getReportId(): String = AC_SUMMARY_REPORT_ID
    override fun getReportType(): String = REPORT_TYPE

    override fun getReportTitle(): String =
        requireActivity().getString(R.string.ac_summary)

    override val subtitle: String get() =
        requireActivity().getString(R.string.AC_SUMMARY)

    override fun getSectionName(): String = "Overview"

    override fun shouldLoadOnStart(): Boolean = true

    override fun createHeaderAdapter(): AcSummaryAdapter {
        return AcSummaryAdapter(requireActivity())
    }

    override fun getTitleItems(headers: List<Header>): ArrayList<TableTitleItem> {
        return AcSummaryItem.getTitleItems(requireActivity(),headers)
    }

    override fun getObjectTypeLabel(): String =
        requireActivity().getString(R.string.master_object)

    override fun onItemClicked(item: AcSummaryItem) {
        // The range is sent as epoch milliseconds, taken from Calendar.time.time, together with
        // datePosition so the detail screen can use the same range.
        startActivity(
            Intent(activity, AcDetailActivity::class.java)
                .putExtra("acSummaryData", item)
                .putExtra("from", fromCalendar.time.time)
                .putExtra("to", toCalendar.time.time)
                .putExtra("datePosition", datePosition)
        )
        searchBar.query = ""
    }

    /**
     * The dialog gets REPORT_TYPE as a number, so "1429" becomes 1429.
     */
    override fun createDialog(): BaseFilterDialog = FilterDialog2(
        requireActivity(),
        this,
        REPORT_TYPE.toInt()
    )

    override fun createTableAdapter(
        fixTableLayout: FixTableLayout,
        titleItems: ArrayList<TableTitleItem>,
        bottomTextItems: ArrayList<TableTitleItem>,
        cornerText: String
    ): ReportTableAdapter<AcSummaryItem> {
        return ReportTableAdapter(fixTableLayout, titleItems, bottomTextItems, cornerText)
    }

    override fun onFirstVisible() {
        // Load right away when possible, otherwise ask for a filter selection first
        if (AppUtils.shouldLoadWithoutFilter()) loadData() else filterDialog?.show()
        // The observer is tied to viewLifecycleOwner, so results are handled only while the
        // fragment's view exists.
        observeResult()
    }

    override fun loadData() {
        viewModel.loadAcSummary(
            fromCalendar,
            toCalendar,
            selectedVehicleIds,
            mode
        )
        loadReport()
        headerAdapter?.refresh()
        // The secondary adapter is emptied so earlier rows do not stay visible while the new
        // request is pending.
        secondaryAdapter?.clearItems()
    }

    fun observeResult() {
        viewModel.result.observe(viewLifecycleOwner) { result ->
            handleSummaryResult(result)
        }
    }

    private fun handleSummaryResult(
        result: Resource<ArrayList<AcSummaryItem>>
    ) {
        // Progress is hidden on both success and error.
        hideProgress()

        when (result) {
            is Resource.Success -> {
                searchBar.query = ""
                headerAdapter?.setItems(result.data)
                secondaryAdapter?.replaceItems(result.data)
            }
            is Resource.Error -> {
                ErrorHandler.handle(result, requireActivity())
            }
        }
    }

    override fun onFilterApplied(
        companyIds: String,
        branchIds: String,
        vehicleIds: String
    ) {
        // Only the vehicle ids are kept; companyIds and branchIds are not used. They are stored
        // before loadData so the new request includes them.
        selectedVehicleIds = vehicleIds
        requireActivity().invalidateOptionsMenu()
        loadData()
        applyReportFilter("report_filter", getReportKey())
    }

    companion object {
        /**
         * Must stay a numeric string because createDialog calls toInt() on it.
         */
        const val REPORT_TYPE = "1429"
        const val AC_SUMMARY_REPORT_ID = "1430"
    }
}
