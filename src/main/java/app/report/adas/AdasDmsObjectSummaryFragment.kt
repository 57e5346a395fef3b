/*
 * Builds a per-object ADAS/DMS event summary from the view model's objectResults and shows it in
 * two adapters. loadReportData either reloads at once or opens the filter dialog, then registers
 * the results observer. reloadData passes the date range, filterIds and filterType to
 * objectResultsLoad and clears both adapters while waiting. Applying a filter keeps the chosen
 * vehicle ids and reloads. Tapping a row opens the object detail screen with that row and the
 * current range.
 */
package app.report.adas

import app.report.*
import android.content.Intent
import app.adapters.AdasDmsSummaryAdapter
import app.errors.ErrorHandler
import app.filter.FilterDialog2
import app.base.BaseFilterDialog
import app.map.Resource
import app.reports.BaseReportFragment
import app.table.ReportTableAdapter
import app.tableitem.TableTitleItem
import app.utils.AppUtils
import com.welratec.report.overview.FixTableLayout
import com.welratec.trakzeelocal.R
import welratec.trakzee.models.AdasDmsObjectSummaryItem
import welratec.trakzee.reports.adas.AdasDmsObjectDetail

class AdasDmsObjectSummaryFragment : BaseReportFragment<AdasDmsObjectSummaryItem>(), FilterDialog2.FilterListener {

    /**
     * Vehicle ids from the last applied filter; empty until onFilterApplied runs, and sent as-is
     * to objectResultsLoad.
     */
    private var filterIds = ""

    override fun getReportKey(): String = "adas_dms_object_summary"
    val reportKey: String @JvmName("reportKeyName") get() = getReportKey()
    override fun getScreenTitle(): String = requireActivity().getString(R.string.adas_dms_events)
    override val filterTitle: String get() = requireActivity().getString(R.string.master_object)
    override fun getReportId(): String = "3364"
    override fun getDetailReportId(): String = "3363"
    val category: String get() = "Overview"
    val eventsTitle: String get() = getString(R.string.adas_dms_events)

    /**
     * Unlike the driver report, a new dialog is built on each call and nothing is preloaded into
     * it.
     */
    override fun createDialog(): BaseFilterDialog = FilterDialog2(requireActivity(), this)

    /**
     * Only vehicleIds is stored; companyIds and branchIds are not used.
     */
    override fun onFilterApplied(companyIds: String, branchIds: String, vehicleIds: String) {
        filterIds = vehicleIds
        requireActivity().invalidateOptionsMenu()
        filterSelected("Filter")
        reloadData()
        logEvent("report_filter", reportKey)
    }

    override fun loadData() = reloadData()

    fun reloadData() {
        // Results arrive asynchronously through objectResults, so the adapters are emptied here
        // and filled by the observer.
        viewModel.objectResultsLoad(fromDate, toDate, filterIds, filterType)
        showProgress()
        adapter?.refresh()
        secondaryAdapter?.clearItems()
    }

    fun observeResults() {
        // Tied to viewLifecycleOwner, so updates stop when the fragment's view is destroyed.
        viewModel.objectResults.observe(viewLifecycleOwner) { resource ->
            hideProgress()
            when (resource) {
                is Resource.Success -> {
                    session.searchQuery = ""
                    adapter?.items = resource.data
                    secondaryAdapter?.replaceItems(resource.data)
                }
                is Resource.Error -> ErrorHandler.handle(resource, requireActivity())
                else -> {}
            }
        }
    }

    override fun buildTitleItems(headers: List<welratec.trakzee.models.Header>): ArrayList<TableTitleItem> {
        return AdasDmsObjectSummaryItem.getTitleItems(requireActivity(), headers)
    }

    override fun createTableAdapter(
        fixTableLayout: FixTableLayout,
        titleItems: ArrayList<TableTitleItem>,
        bottomTextItems: ArrayList<TableTitleItem>,
        cornerText: String
    ): ReportTableAdapter<AdasDmsObjectSummaryItem> {
        return ReportTableAdapter(fixTableLayout, titleItems, bottomTextItems, cornerText)
    }

    override fun createAdapter(): AdasDmsSummaryAdapter = AdasDmsSummaryAdapter(requireActivity())

    override fun onItemClick(item: AdasDmsObjectSummaryItem) {
        // The detail screen gets the clicked row, both range bounds and datePosition, so it can
        // reopen the same period.
        startActivity(
            Intent(activity, AdasDmsObjectDetail::class.java)
                .putExtra("adas_dms_object_summary_data", item)
                .putExtra("from", fromDate.time.time)
                .putExtra("to", toDate.time.time)
                .putExtra("datePosition", datePosition)
        )
        session.searchQuery = ""
    }

    /**
     * No list is fetched for the filter dialog here, unlike the driver summary.
     */
    override fun loadReportData() {
        // Load right away when allowed, otherwise ask for a filter first
        if (AppUtils.isAutoLoadEnabled()) reloadData() else filterDialog?.show()
        // A result that arrives before this registration is still delivered as LiveData's latest
        // value.
        observeResults()
    }
}
