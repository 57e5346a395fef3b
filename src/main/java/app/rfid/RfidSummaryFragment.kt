/*
 * RFID summary report built on BaseReportFragment, which this class supplies with titles, menu
 * IDs, adapters and the fetch call. On start it fetches at once when AppUtils allows loading
 * without a filter. Otherwise it opens the filter dialog first. In either case it then observes
 * the view model's RFID LiveData. Results fill both the list and table adapters, and errors go to
 * ErrorHandler. Applying a filter stores the vehicles, sets mode to "Filter" and fetches again.
 */
package app.rfid

import app.adapters.RfidSummaryAdapter
import app.errors.ErrorHandler
import app.filter.FilterDialog2
import app.filter.FilterDialog2.FilterListener
import app.map.Resource
import app.reports.BaseReportFragment
import app.table.ReportTableAdapter
import app.tableitem.TableTitleItem
import app.utils.AppUtils
import com.welratec.report.overview.FixTableLayout
import com.welratec.trakzeelocal.R
import welratec.trakzee.models.Header
import welratec.trakzee.models.RFIDDataItem

class RfidSummaryFragment : BaseReportFragment<RFIDDataItem>(), FilterListener {

    /**
     * Null until a filter is applied, so an unfiltered start sends no vehicle selection.
     */
    private var selectedVehicleIds: String? = null

    override fun screenType(): String {
        return "Overview"
    }

    override fun toolbarTitle(): String {
        return requireActivity().getString(R.string.rfid_summary)
    }

    override fun reportTitle(): String {
        return requireActivity().getString(R.string.rfid_summary)
    }

    override fun analyticsScreenName(): String {
        return "rfid_summary"
    }

    override fun menuId(): String {
        return "1785"
    }

    override fun secondaryMenuId(): String {
        return ""
    }

    override fun shouldLoadOnStart(): Boolean {
        return true
    }

    override fun createListAdapter(): RfidSummaryAdapter {
        return RfidSummaryAdapter(requireActivity())
    }

    override fun createTableAdapter(
        fixTableLayout: FixTableLayout,
        titleItems: ArrayList<TableTitleItem>,
        bottomTextItems: ArrayList<TableTitleItem>,
        cornerText: String
    ) = ReportTableAdapter<RFIDDataItem>(fixTableLayout, titleItems, bottomTextItems, cornerText)

    override fun getTitleItems(headers: List<Header>): ArrayList<TableTitleItem> {
        return RFIDDataItem.getTitleItems(requireActivity(),headers)
    }

    override fun firstColumnTitle(): String {
        return requireActivity().getString(R.string.master_object)
    }

    override fun initData() {
        if (AppUtils.canLoadWithoutFilter()) {
            getReport()
        }else{
            // When no fetch runs here, the first data arrives after the user applies the filter,
            // because onFilterApply then calls getReport.
            filterDialog?.show()
        }
        // The observer is attached in both branches, so it is ready for the immediate fetch or for
        // the later filtered one.
        observeViewModel()
    }

    fun observeViewModel() {
        viewModel.rfidSummaryData.observe(viewLifecycleOwner, {
            handleResult(it)
        })
    }

    /**
     * Shown rows are cleared at once. Fresh rows arrive only through the observer.
     */
    override fun getReport() {
        viewModel.getRfidSummary(fromCalendar, toCalendar, selectedVehicleIds, mode)
        setRefresh()
        adapter?.clearData()
        secondaryAdapter?.clearItems()
    }

    private fun handleResult(result: Resource<ArrayList<RFIDDataItem>>) {
        hideProgress()
        when (result) {
            is Resource.Success -> {
                sharedViewModel.setSearchText("")
                adapter?.setData(result.data)
                secondaryAdapter?.replaceItems(result.data)
            }
            is Resource.Error -> ErrorHandler.handleError(result, requireActivity())
        }
    }

    override fun onItemClick(item: RFIDDataItem) {
        //do nothing
    }

    override fun createDialog(): FilterDialog2 {
        // Passes the same number that menuId() returns, converted to Int.
        return FilterDialog2(requireActivity(), this, "1785".toInt())
    }

    /**
     * companyIds and branchIds are ignored; only vehicleIds feeds the next fetch.
     */
    override fun onFilterApply(companyIds: String, branchIds: String, vehicleIds: String) {
        selectedVehicleIds = vehicleIds
        requireActivity().invalidateOptionsMenu()
        mode = "Filter"
        getReport()
        analyticEventLogger("report_filter", analyticsScreenName())
    }

}
