/*
 * Driver alert summary report built on BaseReportFragment, which this class supplies with titles,
 * report IDs, adapters and the fetch call. loadReportData starts a fetch for the current date
 * range, vehicle filter and mode, then observes the view model's LiveData. Results fill both the
 * list adapter and the table adapter, and errors go to ErrorHandler. Applying the filter stores
 * the chosen vehicles, sets mode to "Filter" and fetches again. Tapping a row opens the detail
 * screen.
 */
package app.dormera

import app.report.*
import android.content.Intent
import app.adapters.DormeRaSummaryAdapter
import app.base.BaseFilterDialog
import app.errors.ErrorHandler
import app.filter.FilterDialog2
import app.filter.FilterDialog2.FilterListener
import app.map.Resource
import app.reports.BaseReportFragment
import app.table.ReportTableAdapter
import app.tableitem.TableTitleItem
import com.welratec.report.overview.FixTableLayout
import com.welratec.trakzeelocal.R
import welratec.trakzee.models.DormeRaSummaryModel
import welratec.trakzee.models.Header
import welratec.trakzee.reports.dormera.DormeRaDetailActivity

class DormeRaSummaryFragment : BaseReportFragment<DormeRaSummaryModel>(), FilterListener {

    /**
     * Null until a filter is applied, so the first fetch sends no vehicle selection.
     */
    private var selectedVehicleIds: String? = null

    override fun screenType(): String {
        return "Overview"
    }

    override fun getScreenTitle(): String {
        return requireActivity().getString(R.string.DRIVER_ALERT)
    }

    override fun getReportName(): String {
        return requireActivity().getString(R.string.driver_alert_summary)
    }

    override fun getScreenName(): String {
        return "driver_alert_summary"
    }

    override fun analyticsScreenName(): String = getScreenName()

    override fun getReportId(): String {
        return "2329"
    }

    override fun getDetailReportId(): String {
        return "2333"
    }

    override fun createAdapter(): DormeRaSummaryAdapter {
        return DormeRaSummaryAdapter(requireActivity())
    }

    override fun createTableAdapter(
        fixTableLayout: FixTableLayout,
        titleItems: ArrayList<TableTitleItem>,
        bottomTextItems: ArrayList<TableTitleItem>,
        cornerText: String
    ) = ReportTableAdapter<DormeRaSummaryModel>(fixTableLayout, titleItems, bottomTextItems, cornerText)

    override fun buildTitleItems(headers: List<Header>): ArrayList<TableTitleItem> {
        return DormeRaSummaryModel.getTitleItems(requireActivity(), headers)
    }

    override fun getCornerText(): String {
        return requireActivity().getString(R.string.driver)
    }

    override fun loadReportData() {
        getReport()
        observeViewModel()
    }

    fun observeViewModel() {
        // Tied to viewLifecycleOwner, so updates stop once the fragment's view is destroyed.
        viewModel.dormeRaSummaryData.observe(viewLifecycleOwner, {
            handleResult(it)
        })
    }

    override fun loadData() = getReport()

    /**
     * Old rows are cleared as soon as the request goes out. New rows come later through the
     * observer, not from this call.
     */
    override fun getReport() {
        viewModel.getDormeRaSummary(fromCalendar, toCalendar, selectedVehicleIds, mode)
        setRefresh()
        adapter?.clearData()
        secondaryAdapter?.clearItems()
    }

    private fun handleResult(result: Resource<ArrayList<DormeRaSummaryModel>>?) {
        hideProgress()
        // A null result only hides progress and changes nothing else.
        when (result) {
            is Resource.Success -> {
                // The shared search text is reset before the new rows are shown.
                sharedViewModel.setSearchText("")
                adapter?.setData(result.data)
                secondaryAdapter?.replaceItems(result.data)
            }
            is Resource.Error -> ErrorHandler.handleError(result, requireActivity())
            null -> {}
        }
    }

    override fun onItemClick(model: DormeRaSummaryModel) {
        // The tapped row, the selected date option, and from and to go to the detail screen. from
        // and to are sent as epoch milliseconds taken from Calendar.time.time.
        startActivity(
            Intent(activity, DormeRaDetailActivity::class.java)
                .putExtra("DormeRaSummaryData", model)
                .putExtra("from", fromCalendar.time.time)
                .putExtra("to", toCalendar.time.time)
                .putExtra("datePosition", datePosition)
        )
        sharedViewModel.setSearchText("")
    }

    override fun createDialog(): BaseFilterDialog {
        return FilterDialog2(requireActivity(), this)
    }

    /**
     * Only vehicleIds is kept; companyIds and branchIds are not used. invalidateOptionsMenu lets
     * the menu redraw for the filtered state before the new fetch.
     */
    override fun onFilterApplied(companyIds: String, branchIds: String, vehicleIds: String) {
        selectedVehicleIds = vehicleIds
        requireActivity().invalidateOptionsMenu()
        mode = "Filter"
        getReport()
        analyticEventLogger("report_filter", analyticsScreenName())
    }

}
