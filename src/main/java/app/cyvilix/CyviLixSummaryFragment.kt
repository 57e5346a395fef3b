/*
 * Shows a summary table of CyviLixItem rows that are fetched for a vehicle number, a date range
 * and a status filter. refreshData asks the view model for data and clears both adapters. The
 * result comes back through reportState2 and handleReportState, which fills the primary adapter
 * and the secondary adapter with the same rows. Applying the company/branch dialog sets the status
 * to "Filter" and reloads. Tapping a row opens the map screen with that row and the current
 * vehicle number.
 */
package app.cyvilix

import app.report.*
import android.content.Intent
import app.reports.BaseReportFragment
import com.welratec.report.overview.FixTableLayout
import com.welratec.trakzeelocal.R
import app.tableitem.TableTitleItem
import app.errors.ErrorHandler
import app.utils.AppUtils
import app.filter.CompanyBranchStatusDialog
import welratec.trakzee.models.CyviLixItem
import welratec.trakzee.models.Header
import welratec.trakzee.reports.cyvilix.CyviLixMapActivity
import adapters.CyviLixTableAdapter
import app.adapters.CyviLixAdapter
import app.map.Resource

class CyviLixSummaryFragment : BaseReportFragment<CyviLixItem>(),
    CompanyBranchStatusDialog.OnApplyListener {
    /**
     * The same key is also sent as the label of the "report_filter" event in onFilterApplied.
     */
    override fun getReportKey() = "elock_status_summary"
    private var vehicleNo = ""
    /**
     * Starts as "Open" and becomes "Filter" after the first applied filter; it is passed unchanged
     * to loadCyviLixSummary.
     */
    private var statusFilter = "Open"
    private var filterCount = 0

    override fun getReportId() = REPORT_ID
    override fun getCategoryName() = "Overview"

    override fun getScreenTitle() = requireActivity().getString(R.string.elock_status)
    fun getSummaryTitle() = requireActivity().getString(R.string.ELOCK_STATUS_SUMMARY)
    override fun createDialog() = CompanyBranchStatusDialog(requireActivity(), this)

    override fun getCornerText(): String =
        requireActivity().getString(R.string.master_object)

    override fun buildTitleItems(headers: List<Header>): ArrayList<TableTitleItem> {
        return CyviLixItem.getTitleItems(requireActivity(), headers)
    }

    override fun createAdapter(): CyviLixAdapter {
        return CyviLixAdapter(requireActivity())
    }

    override fun createTableAdapter(
        fixTableLayout: FixTableLayout,
        titleItems: java.util.ArrayList<TableTitleItem>,
        bottomTextItems: java.util.ArrayList<TableTitleItem>,
        cornerText: String
    ) = CyviLixTableAdapter(
        fixTableLayout,
        titleItems,
        bottomTextItems,
        cornerText
    )

    /**
     * The observer is tied to viewLifecycleOwner, so it stops when the view is destroyed; every
     * state it receives goes to handleReportState.
     */
    fun observeReports2() {
        viewModel.reportState2.observe(viewLifecycleOwner) { state ->
            handleReportState(state)
        }
    }

    override fun loadReportData() {
        CompanyBranchStatusDialog(requireActivity(), this)
        // The helper flag decides whether the first load runs at once or waits until the user
        // applies the filter dialog.
        if (AppUtils.helper.showDataByDefaultInElock()) {
            refreshData()
        } else {
            filterDialog?.show()
        }
        observeReports2()
    }

    override fun loadData() = refreshData()

    /**
     * The view model request is only started here, and both adapters are emptied at once, so old
     * rows are gone before the new result replaces them.
     */
    override fun refreshData() {
        viewModel.loadCyviLixSummary(
            vehicleNo,
            fromCalendar,
            toCalendar,
            statusFilter
        )
        clearFilterSummary()
        adapter?.clearItems()
        secondaryAdapter?.clearItems()
    }

    /**
     * hideLoader runs for every state, before the when picks a branch.
     */
    private fun handleReportState(state: Resource<out List<Any>>) {
        hideLoader()
        when (state) {
            is Resource.Success -> {
                sessionHelper.setVehicleSearchFilter("")
                // The list is cast to ArrayList<CyviLixItem>, and both adapters get that same list
                // instance.
                adapter?.replaceItems(state.data as ArrayList<CyviLixItem>)
                secondaryAdapter?.replaceItems(state.data as ArrayList<CyviLixItem>)
            }

            is Resource.Error -> ErrorHandler.handle(
                state,
                requireActivity()
            )

            else -> {}
        }
    }

    override fun onItemClick(item: CyviLixItem) {
        // The extra keys "vehicleNo" and "cyviLixItem" are the names the map activity has to read.
        startActivity(
            Intent(
                context,
                CyviLixMapActivity::class.java
            )
                .putExtra("vehicleNo",vehicleNo)
                .putExtra("cyviLixItem", item)
        )
    }

    override fun onFilterApplied(
        companyIds: String,
        branchIds: String,
        companyCount: Int
    ) {
        filterCount = filterCount
        // Rebuilds the options menu so it can show the newly applied filter.
        requireActivity().invalidateOptionsMenu()
        statusFilter = "Filter"
        refreshData()
        trackEvent("report_filter", getReportKey())
    }

    fun getFilterSummary(): String = ""

    companion object {
        private const val REPORT_ID = "3229"
    }
}
