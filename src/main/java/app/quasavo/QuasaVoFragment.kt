/*
 * Configures a stoppage summary report on top of BaseReportFragment by supplying its names, ids,
 * title items, exporter and table adapter. Loading goes through viewModel.fetchQuasaVo with the
 * shared date range, the selected vehicleIds and mode. Results return through the quasaVoResult
 * LiveData, which fills both the main table adapter and the secondary adapter. onViewReady either
 * loads at once or shows the filter dialog, and in both cases it then subscribes to the result.
 */
package app.quasavo

import android.content.Intent
import app.adapters.StopSummaryAdapter
import app.errors.ErrorHandler
import app.filter.FilterDialog2
import app.base.BaseFilterDialog
import app.map.Resource
import app.reports.BaseReportFragment
import app.table.ReportTableAdapter
import app.tableitem.TableTitleItem
import app.utils.AppUtils
import app.report.setItems
import com.welratec.report.overview.FixTableLayout
import com.welratec.trakzeelocal.R
import welratec.trakzee.models.Header
import welratec.trakzee.models.StopSummaryItem
import welratec.trakzee.reports.stoppage.StoppageDetailActivity

class QuasaVoFragment : BaseReportFragment<StopSummaryItem>(), FilterDialog2.FilterListener {
    /**
     * Null until a filter is applied, so a default-filter load sends no vehicle ids.
     */
    private var vehicleIds: String? = null

    override fun getReportName(): String = "stoppage_summary"
    override fun getCategoryName(): String = "Overview"
    override fun getModuleId(): String = "1218"
    override fun getFormId(): String = "1217"
    override fun getTitle(): String = requireActivity().getString(R.string.stoppage_summary)
    override val headerTitle: String get() = requireActivity().getString(R.string.STOPPAGE_SUMMARY)
    override fun getMenuTitle(): String = requireActivity().getString(R.string.master_object)

    override fun buildTitleItems(headers: List<Header>): ArrayList<TableTitleItem> {
        return StopSummaryItem.getTitleItems(requireActivity(), headers)
    }

    override fun createExporter(): StopSummaryAdapter = StopSummaryAdapter(requireActivity())

    override fun onViewReady() {
        if (AppUtils.helper.hasDefaultFilter()) {
            loadData()
        } else {
            filterDialog?.show()
        }
        // Subscribing after loadData still receives the result, because LiveData delivers its
        // latest value to an observer when that observer becomes active.
        observeViewModel()
    }

    override fun createDialog(): BaseFilterDialog {
        return FilterDialog2(requireActivity(), this)
    }

    /**
     * Only the vehicle selection is kept; mode switches to "Filter" for every later request.
     */
    override fun onFilterApplied(companyIds: String, branchIds: String, vehicleIds: String) {
        this.vehicleIds = vehicleIds
        requireActivity().invalidateOptionsMenu()
        mode = "Filter"
        loadData()
        logEvent("report_filter", getReportName())
    }

    /**
     * Both adapters are cleared, so rows from the previous range disappear while the new result
     * loads.
     */
    override fun loadData() {
        viewModel.fetchQuasaVo(calFrom, calTo, vehicleIds, mode)
        showLoading()
        adapter?.clearData()
        secondaryAdapter?.clearItems()
    }

    override fun createTable(
        fixTableLayout: FixTableLayout,
        titleItems: ArrayList<TableTitleItem>,
        bottomTextItems: ArrayList<TableTitleItem>,
        cornerText: String
    ): ReportTableAdapter<StopSummaryItem> {
        return ReportTableAdapter(fixTableLayout, titleItems, bottomTextItems, cornerText)
    }

    /**
     * The detail screen gets the item plus the current range and datePosition, so it opens on the
     * same period as this report.
     */
    override fun openDetail(item: StopSummaryItem) {
        startActivity(
            Intent(activity, StoppageDetailActivity::class.java)
                .putExtra("quasaVoData", item)
                .putExtra("from", calFrom.time.time)
                .putExtra("to", calTo.time.time)
                .putExtra("datePosition", datePosition)
        )
        prefs.setReportData("")
    }

    fun observeViewModel() {
        // Tied to viewLifecycleOwner, so the observer is removed when the fragment's view is
        // destroyed.
        viewModel.quasaVoResult.observe(viewLifecycleOwner) {
            fun observeState(it: Resource<*>) {
                // Loading is hidden for every state; a success fills both adapters with the same
                // list, an error goes to ErrorHandler, and any other state only hides the loading.
                hideLoading()
                if (it is Resource.Success<*>) {
                    prefs.setReportData("")
                    adapter?.setData(it.data as ArrayList<StopSummaryItem>)
                    secondaryAdapter?.setItems(it.data as ArrayList<StopSummaryItem>)
                } else if (it is Resource.Error) {
                    ErrorHandler.handleError(it, requireActivity())
                }
            };observeState(it)
        }
    }
}
