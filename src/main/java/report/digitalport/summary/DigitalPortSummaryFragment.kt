/*
 * Shows a digital port summary report: it asks the view model for data over the chosen date range,
 * vehicle filter and mode, then renders the result in a list adapter and a fixed table adapter.
 * loadReportData starts the first fetch, or opens the filter dialog when offline, and then
 * registers the observer. The observer flattens each vehicle's ports into rows. Applying a filter
 * stores the vehicle ids and fetches again. Tapping a row opens the detail screen with the same
 * date range.
 */
package report.digitalport.summary

import app.report.*
import android.content.Intent
import app.adapters.DigitalPortSummaryAdapter
import app.filter.FilterDialog2
import app.map.Resource
import app.reports.BaseReportFragment
import com.welratec.report.overview.FixTableLayout
import com.welratec.trakzeelocal.R
import app.base.BaseFilterDialog
import app.errors.ErrorHandler
import app.table.ReportTableAdapter
import app.tableitem.TableTitleItem
import welratec.trakzee.models.DigitalPortSummaryItem
import welratec.trakzee.models.Header
import welratec.trakzee.reports.digitalport.DigitalPortDetailActivity
import app.utils.AppUtils

class DigitalPortSummaryFragment :
    BaseReportFragment<DigitalPortSummaryItem.Ports>(),
    FilterDialog2.FilterListener {

    /**
     * Stays null until a filter is applied, and is passed to the fetch as it is.
     */
    private var vehicleIds: String? = null

    override fun getReportId(): String = "1285"
    override fun getDetailReportId(): String = "1286"
    override fun getTitle(): String = requireActivity().getString(R.string.digital_port_summary)
    override fun getScreenTitle(): String = requireActivity().getString(R.string.digital_port_summary)
    override fun getReportTag(): String = "digital_port_summary"
    override fun getReportKey(): String = getReportTag()
    fun getOverviewTitle(): String = "Overview"
    override fun shouldLoadOnStart(): Boolean = true

    /**
     * Uses the same report id as getReportId, converted to Int.
     */
    override fun createDialog(): BaseFilterDialog = FilterDialog2(requireActivity(), this, "1285".toInt())

    override fun loadData() = fetchSummary()

    /**
     * Sends the request first, then empties both adapters so rows from the previous range are not
     * shown while loading; results arrive only through the observer set up in observeViewModel.
     */
    fun fetchSummary() {
        getViewModel().fetch(getFromDate(), getToDate(), vehicleIds, getMode())
        clearAdapterItems()
        adapter?.clearItems()
        secondaryAdapter?.clearItems()
    }

    override fun getCornerText(): String = requireActivity().getString(R.string.master_object)

    override fun createAdapter() = DigitalPortSummaryAdapter(requireActivity())

    override fun createTableAdapter(
        fixTableLayout: FixTableLayout,
        titleItems: ArrayList<TableTitleItem>,
        bottomTextItems: ArrayList<TableTitleItem>,
        cornerText: String
    ) = ReportTableAdapter<DigitalPortSummaryItem.Ports>(
        fixTableLayout,
        titleItems,
        bottomTextItems,
        cornerText
    )

    override fun buildTitleItems(headers: List<Header>) = DigitalPortSummaryItem.Ports.getTitleItems(
        requireActivity(),
        headers
    )

    /**
     * Sends the date range as epoch millis, the tapped port and the date position, so the detail
     * screen covers the same period.
     */
    override fun onItemClick(ports: DigitalPortSummaryItem.Ports) {
        startActivity(
            Intent(activity, DigitalPortDetailActivity::class.java)
                .putExtra("from", getFromDate().timeInMillis)
                .putExtra("to", getToDate().timeInMillis)
                .putExtra("digitalPortSummaryData", ports)
                .putExtra("datePosition", getDatePosition())
        )
        session.searchQuery = ""
    }

    /**
     * Only vehicleIds is kept; the company and branch ids are ignored here.
     */
    override fun onFilterApplied(companyIds: String, branchIds: String, vehicleIds: String) {
        this.vehicleIds = vehicleIds
        requireActivity().invalidateOptionsMenu()
        fetchSummary()
        sendEvent("report_filter", getReportTag())
    }

    /**
     * When offline, no fetch is made, but the observer is still registered, so a later fetch from
     * the filter dialog gets rendered.
     */
    override fun loadReportData() {
        if (AppUtils.isNetworkAvailable()) {
            fetchSummary()
        } else {
            getFilterDialog()?.show()
        }
        observeViewModel()
    }

    fun observeViewModel() {
        // Bound to viewLifecycleOwner, so updates stop when the fragment's view is destroyed.
        getViewModel().summary.observe(viewLifecycleOwner) { state ->
            hideLoading()
            // Loading is hidden for every state; states other than success and error change
            // nothing else.
            when (state) {
                is Resource.Success -> {
                    session.searchQuery = ""
                    val summaryItems = state.data
                    val portList = ArrayList<DigitalPortSummaryItem.Ports>()
                    // Flatten every vehicle's ports into one list, tagging each port with its vehicle's details
                    summaryItems.forEach { item ->
                        val vehicleNo = item.vehicleNo
                        val vehicleId = item.vehicleId
                        item.ports.forEach { port ->
                            port.vehicleNo = vehicleNo
                            port.vehicleId = vehicleId
                            port.driverName = item.driver
                            portList.add(port)
                        }
                    }
                    // Both adapters get the same list instance.
                    adapter?.replaceItems(portList)
                    secondaryAdapter?.replaceItems(portList)
                }
                is Resource.Error -> ErrorHandler.handle(state, requireActivity())
                else -> {}
            }
        }
    }

}
