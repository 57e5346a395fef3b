/*
 * Shows the tire event summary report: the view model is asked for summary rows using the company,
 * branch and vehicle filter and a status string, and each successful result fills both the table
 * adapter and the list adapter. The status starts as "Open" and becomes "Filter" once the filter
 * dialog has been applied. Tapping a row opens VelraTroDetail with that row.
 */
package velratro.report

import android.content.Intent
import com.welratec.report.overview.FixTableLayout
import com.welratec.trakzeelocal.R
import app.map.Resource
import app.base.BaseFilterDialog
import app.errors.ErrorHandler
import app.filter.FilterDialog2
import app.adapters.VelraTroSummaryAdapter
import app.reports.BaseReportFragment
import app.table.ReportTableAdapter
import app.tableitem.TableTitleItem
import welratec.trakzee.models.Header
import welratec.trakzee.models.VelraTroSummaryItem
import welratec.trakzee.reports.velratro.VelraTroDetail
import welratec.trakzee.widget.MySearchView
import app.utils.AppUtils

class VelraTroSummaryFragment : BaseReportFragment<VelraTroSummaryItem>(), FilterDialog2.FilterListener {
    override fun getScreenName(): String = "tire_event_summary"
    override fun getReportId(): String = "2672"

    private var searchView2: MySearchView? = null
    private var companyIds = "0"
    private var branchIds = "0"
    private var filterValue = 0
    private var statusFilter = "Open"


    override fun getScreenTitle(): String = requireActivity().getString(R.string.TIRE_EVENT_SUMMARY)

    override fun getReportName(): String = requireActivity().getString(R.string.TIRE_EVENT_SUMMARY)

    override fun getReportKey(): String = "Overview"

    override fun getDetailReportId(): String = "2671"

    override fun getCornerText(): String = requireActivity().getString(R.string.serial_no)

    override fun buildTitleItems(headers: List<Header>): ArrayList<TableTitleItem> = VelraTroSummaryItem.getTitleItems(requireActivity(), headers)

    override fun createAdapter(): VelraTroSummaryAdapter = VelraTroSummaryAdapter(requireActivity())

    override fun createTableAdapter(fixTableLayout: FixTableLayout, titleItems: ArrayList<TableTitleItem>, bottomTextItems: ArrayList<TableTitleItem>, cornerText: String): ReportTableAdapter<VelraTroSummaryItem> = ReportTableAdapter(fixTableLayout, titleItems, bottomTextItems, cornerText)

    override fun loadData() {
        viewModel.loadVelraTroSummary(companyIds, branchIds, filterValue, statusFilter)
        showLoading()
        // Both adapters are emptied while the request runs, so old rows stay off screen until the
        // observer delivers new data.
        adapter?.clearData()
        secondaryAdapter?.clearItems()
    }

    override fun createDialog(): BaseFilterDialog = FilterDialog2(requireActivity(), this).apply { vehicleAdapter.setSingleChoice(true) }

    override fun loadReportData() {
        if (isInternetAvailable())
            // Without a connection the filter dialog opens instead of a request; the observer is
            // still registered, so a later load from the dialog reaches it.
            loadData()
        else
            filterDialog?.show()

        observeSummary()
    }

    fun observeSummary() {
        viewModel.velraTroData.observe(viewLifecycleOwner) { result ->
            hideLoading()
            when (result) {
                is Resource.Success -> {
                    // A new result clears the stored search query before both adapters get the
                    // rows.
                    session.searchQuery = ""
                    adapter?.setData(result.data)
                    secondaryAdapter?.replaceItems(result.data)
                }
                is Resource.Error -> ErrorHandler.handle(result, requireActivity())
                else -> {}
            }
        }
    }

    override fun onItemClick(item: VelraTroSummaryItem) {
        // The item travels as an intent extra, so VelraTroSummaryItem has to be parcelable or
        // serializable.
        startActivity(
            Intent(activity, VelraTroDetail::class.java).putExtra("velraTroData", item)
        )
        // After starting the detail screen, the stored query is cleared, the keyboard is hidden
        // and the search view loses focus.
        session.searchQuery = ""
        AppUtils.hideKeyboard(requireActivity(), binding.root)
        searchView2?.clearFocus()
    }

    override fun onFilterApplied(companyIds: String, branchIds: String, vehicleIds: String) {
        this.companyIds = companyIds
        this.branchIds = branchIds
        // A vehicle id that is not a single whole number falls back to 0: "12" gives 12, while
        // "12,13" or "" gives 0; createDialog makes the vehicle list single choice.
        this.filterValue = vehicleIds.toIntOrNull() ?: 0
        requireActivity().invalidateOptionsMenu()
        // Set before loadData so this request already carries the "Filter" status instead of
        // "Open".
        this.statusFilter = "Filter"
        loadData()
        logEvent("report_filter", getScreenName())
    }
}
