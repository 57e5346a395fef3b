/*
 * Shows the SMS/email summary report as a table for the chosen date range, vehicles and mode, and
 * opens a detail screen for a tapped row. A load goes through refresh(), which asks the view model
 * for the summary and then clears the local state and both adapters. Results come back through the
 * summary LiveData, which observeSummary() ties to the view lifecycle. handleSummaryResult() then
 * sends errors to ErrorHandler or puts the rows into both adapters. Applying a filter stores the
 * vehicle ids, switches the mode to "Filter" and runs the same refresh path.
 */
package app.smsemail.summary

import app.report.*
import android.content.Intent
import app.adapters.SmsEmailSummaryAdapter
import app.base.BaseFilterDialog
import app.errors.ErrorHandler
import app.filter.FilterDialog2
import app.map.Resource
import app.reports.BaseReportFragment
import app.table.ReportTableAdapter
import app.tableitem.TableTitleItem
import app.utils.AppUtils
import com.welratec.report.overview.FixTableLayout
import com.welratec.trakzeelocal.R
import welratec.trakzee.models.Header
import welratec.trakzee.models.SMSEmailSummayModel
import welratec.trakzee.reports.smsemail.SMSEmailDetailActivity

class SmsEmailSummaryFragment : BaseReportFragment<SMSEmailSummayModel>(), FilterDialog2.FilterListener {

    /**
     * Stays null until a filter is applied, so the first fetch sends null vehicle ids to
     * fetchSummary.
     */
    private var vehicleIds: String? = null

    override fun getReportTag(): String = "sms_email_summary"
    override fun getReportKey(): String = getReportTag()

    override fun getSectionName(): String = "Overview"

    override fun getScreenTitle(): String = requireActivity().getString(R.string.sms_email_summary)

    fun getPageTitle(): String = requireActivity().getString(R.string.sms_email_summary)

    override fun getCornerText(): String = requireActivity().getString(R.string.master_object)

    override fun createDialog(): BaseFilterDialog = FilterDialog2(requireActivity(), this)

    override fun createTableAdapter(
        fixTableLayout: FixTableLayout,
        titleItems: ArrayList<TableTitleItem>,
        bottomTextItems: ArrayList<TableTitleItem>,
        cornerText: String
    ): ReportTableAdapter<SMSEmailSummayModel> = ReportTableAdapter(
        fixTableLayout,
        titleItems,
        bottomTextItems,
        cornerText
    )

    override fun buildTitleItems(headers: List<Header>): ArrayList<TableTitleItem> =
        SMSEmailSummayModel.getTitleItems(requireActivity(), headers)

    override fun getReportId(): String = "1245"

    override fun getDetailReportId(): String = "1244"

    override fun createAdapter(): SmsEmailSummaryAdapter =
        SmsEmailSummaryAdapter(requireActivity())

    /**
     * When offline, no fetch is made and the filter dialog opens instead. The observer is
     * registered in both cases, so a later refresh still has a listener for its result.
     */
    override fun loadReportData() {
        if (AppUtils.helper.isOnline()) {
            refresh()
        } else {
            getFilterDialog()?.show()
        }
        observeSummary()
    }

    override fun loadData() = refresh()

    /**
     * The request is issued first, and only then are the state and both adapters cleared. Rows
     * reach the adapters only through handleSummaryResult.
     */
    fun refresh() {
        getViewModel().fetchSummary(
            getFromCalendar(),
            getToCalendar(),
            vehicleIds,
            getMode()
        )

        resetState()
        getAdapter()?.clear()
        getSecondaryAdapter()?.clearItems()
    }

    fun observeSummary() {
        // Observing with viewLifecycleOwner stops delivery once the fragment's view is destroyed,
        // even while the fragment itself lives on.
        getViewModel().summary.observe(viewLifecycleOwner) {
            handleSummaryResult(it)
        }
    }

    private fun handleSummaryResult(result: Resource<ArrayList<SMSEmailSummayModel>>) {
        // Progress is hidden for errors and successes alike.
        hideProgress()
        when (result) {
            is Resource.Error -> ErrorHandler.handle(result, requireActivity())
            is Resource.Success -> {
                // The selection store is set to an empty value on every successful load, just as
                // it is after opening a detail screen.
                getSelectionStore().setSelected("")
                getAdapter()?.setData(result.data)
                getSecondaryAdapter()?.replaceItems(result.data)
            }
        }
    }

    /**
     * Only vehicleIds is kept; companyIds and branchIds are ignored. The mode set here is what
     * getMode() passes to fetchSummary.
     */
    override fun onFilterApplied(companyIds: String, branchIds: String, vehicleIds: String) {
        this.vehicleIds = vehicleIds
        requireActivity().invalidateOptionsMenu()
        setMode("Filter")
        refresh()
        logEvent("report_filter", getReportTag())
    }

    override fun onItemClick(item: SMSEmailSummayModel) {
        startActivity(
            Intent(activity, SMSEmailDetailActivity::class.java)
                .putExtra("travelSummaryData", item)
                .putExtra("from", getFromCalendar().time.time)
                .putExtra("to", getToCalendar().time.time)
                .putExtra("datePosition", getDatePosition())
        )
        getSelectionStore().setSelected("")
    }
}
