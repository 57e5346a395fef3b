/*
 * Shows a summary report table of AnalogDataSummaryItem rows by filling in the base report
 * fragment's hooks for ids, titles, adapters and a filter dialog. Every load goes through
 * reloadData, which requests a summary for the current date range, vehicle ids and mode, then
 * resets paging and both adapters. Results come back through the view model's LiveData observed in
 * observeViewModel, and applying a filter stores new vehicle ids and reloads.
 */
package app.priritro

import app.report.*
import android.content.Intent

import app.filter.FilterDialog2

import app.reports.BaseReportFragment

import com.welratec.report.overview.FixTableLayout
import com.welratec.trakzeelocal.R

import app.errors.ErrorHandler

import app.table.ReportTableAdapter

import app.tableitem.TableTitleItem

import app.base.BaseFilterDialog

import app.adapters.AnalogDataSummaryAdapter

import app.map.Resource

import welratec.trakzee.models.AnalogDataSummaryItem
import welratec.trakzee.models.Header
import welratec.trakzee.reports.analogdata.AnalogDataDetailActivity

class PririTroFragment : BaseReportFragment<AnalogDataSummaryItem>(), FilterDialog2.FilterListener {
    /**
     * Null until a filter is applied; onFilterApplied stores the chosen ids here and each later
     * summary request passes them.
     */
    private var vehicleIds: String? = null

    override fun getScreenName(): String = "Overview"

    override fun getReportId(): String = "1397"

    override fun getReportKey(): String = "analog_summary"

    fun getUpperCaseTitle(): String = requireActivity().getString(R.string.ANALOG_SUMMARY)

    override fun getScreenTitle(): String = requireActivity().getString(R.string.analog_summary)

    override fun getCornerText(): String = requireActivity().getString(R.string.`object`)

    override fun getDetailReportId(): String = "1398"

    override fun createTableAdapter(
        fixTableLayout: FixTableLayout,
        titleItems: ArrayList<TableTitleItem>,
        bottomTextItems: ArrayList<TableTitleItem>,
        cornerText: String
    ): ReportTableAdapter<AnalogDataSummaryItem> =
        ReportTableAdapter(fixTableLayout, titleItems, bottomTextItems, cornerText)

    override fun createAdapter(): AnalogDataSummaryAdapter =
        AnalogDataSummaryAdapter(requireActivity())

    override fun buildTitleItems(headers: List<Header>): ArrayList<TableTitleItem> =
        AnalogDataSummaryItem.getTitleItems(requireActivity(), headers)

    override fun createDialog(): BaseFilterDialog {
        return FilterDialog2(
            requireActivity(),
            this,
            "1397".toInt()
        )
    }

    override fun loadData() = reloadData()

    fun reloadData() {
        viewModel.loadSummary(fromDate, toDate, vehicleIds, mode)
        clearPaging()
        adapter?.notifyChanged()
        secondaryAdapter?.clearItems()
    }

    fun observeViewModel() {
        viewModel.getSummaryResult().observe(viewLifecycleOwner) { state ->
            hideLoading()
            // hideLoading runs for any state, so a state other than Success or Error hides the
            // indicator and changes nothing else.
            when (state) {
                is Resource.Success -> {
                    filterViewModel.setSearchQuery("")
                    adapter?.updateItems(state.data)
                    secondaryAdapter?.replaceItems(state.data)
                }

                is Resource.Error -> ErrorHandler.handleError(state, requireActivity())

                else -> Unit
            }
        }
    }

    override fun shouldLoadOnStart(): Boolean = true

    override fun onItemClick(item: AnalogDataSummaryItem) {
        // Passes the tapped item, the range bounds as Long values from fromDate.time.time and
        // toDate.time.time, and the date position.
        startActivity(
            Intent(activity, AnalogDataDetailActivity::class.java)
                .putExtra("AnalogDataSummaryData", item)
                .putExtra("from", fromDate.time.time)
                .putExtra("to", toDate.time.time)
                .putExtra("datePosition", datePosition)
        )
        filterViewModel.setSearchQuery("")
    }

    override fun onFilterApplied(companyIds: String, branchIds: String, vehicleIds: String) {
        this.vehicleIds = vehicleIds
        requireActivity().invalidateOptionsMenu()
        // The mode is set before reloadData so the request it builds carries the new ids and this
        // mode together.
        mode = "Filter"
        reloadData()
        trackEvent("report_filter", getReportKey())
    }

    override fun loadReportData() {
        reloadData()
        observeViewModel()
    }
}
