/*
 * Builds a per-driver ADAS/DMS event summary from the view model's driver results and shows it in
 * two adapters. loadReportData starts a driver-list fetch for the filter dialog. It then either
 * loads data at once or opens the filter, and registers the results observer. reloadData sends
 * dates, filterIds and filterType to the view model and clears both adapters. The observer later
 * fills them or routes errors to ErrorHandler. Applying a filter stores the chosen driver ids and
 * reloads. A row tap opens the driver detail screen for the same date range.
 */
package app.report.adas

import app.report.*
import android.content.Intent
import app.adapters.AdasDmsSummaryAdapter
import app.api.ApiResponse
import app.errors.ErrorHandler
import app.filter.DriverFilterDialog2
import app.base.BaseFilterDialog
import app.map.BaseObserver
import app.map.Resource
import app.reports.BaseReportFragment
import app.table.ReportTableAdapter
import app.tableitem.TableTitleItem
import app.utils.AppUtils
import com.welratec.report.overview.FixTableLayout
import com.welratec.trakzeelocal.R
import welratec.trakzee.models.AdasDmsObjectSummaryItem
import welratec.trakzee.models.DriverItem
import welratec.trakzee.reports.adas.AdasDmsDriverDetail
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers

class AdasDmsDriverSummaryFragment : BaseReportFragment<AdasDmsObjectSummaryItem>(), DriverFilterDialog2.FilterListener {

    /**
     * Driver ids from the last applied filter, passed unchanged to driverResultsLoad; empty until
     * onFilterApplied runs.
     */
    private var filterIds = ""
    /**
     * Cached dialog instance, so loadDriverData can push the driver list into the same dialog the
     * user opens.
     */
    private var filterDialog2: DriverFilterDialog2? = null

    override fun getReportKey(): String = "adas_dms_driver_summary"
    /**
     * JvmName renames the getter so it does not clash on the JVM with the getReportKey override it
     * reads from.
     */
    val reportKey: String @JvmName("reportKeyName") get() = getReportKey()
    override fun getScreenTitle(): String = requireActivity().getString(R.string.drivers_adas_dms_events)
    override val filterTitle: String get() = requireActivity().getString(R.string.master_driver)
    override fun getReportId(): String = "3365"
    override fun getDetailReportId(): String = "3366"
    val category: String get() = "Overview"
    val eventsTitle: String get() = getString(R.string.drivers_adas_dms_events)

    override fun createDialog(): BaseFilterDialog {
        // Returns the cached dialog or creates one and stores it. Until this runs, filterDialog2
        // is null and loadDriverData's result is not applied.
        return filterDialog2 ?: DriverFilterDialog2(requireActivity(), this).also { filterDialog2 = it }
    }

    /**
     * Only driverIds is kept; companyIds and branchIds are ignored here.
     */
    override fun onFilterApplied(companyIds: String, branchIds: String, driverIds: String) {
        filterIds = driverIds
        requireActivity().invalidateOptionsMenu()
        filterSelected("Filter")
        reloadData()
        logEvent("report_filter", reportKey)
    }

    override fun loadData() = reloadData()

    fun reloadData() {
        // The result does not come back from this call; it reaches the adapters through the
        // driverResults observer set up in observeResults.
        viewModel.driverResultsLoad(fromDate, toDate, filterIds, filterType)
        showProgress()
        // Refreshing and clearing both adapters before the new result arrives keeps rows from the
        // previous query off screen during the load.
        adapter?.refresh()
        secondaryAdapter?.clearItems()
    }

    fun observeResults() {
        viewModel.driverResults.observe(viewLifecycleOwner) { resource ->
            hideProgress()
            // States other than Success and Error only hide the progress indicator.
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
        // The detail screen receives the row under the same extra key as the object report, plus
        // both range bounds and datePosition.
        startActivity(
            Intent(activity, AdasDmsDriverDetail::class.java)
                .putExtra("adas_dms_object_summary_data", item)
                .putExtra("from", fromDate.time.time)
                .putExtra("to", toDate.time.time)
                .putExtra("datePosition", datePosition)
        )
        session.searchQuery = ""
    }

    override fun loadReportData() {
        // The driver-list request runs alongside the report load; its result only feeds the filter
        // dialog.
        loadDriverData()
        // Load right away when allowed, otherwise ask for a filter first
        if (AppUtils.isAutoLoadEnabled()) reloadData() else filterDialog?.show()
        // A result that arrives before this registration is still shown, since LiveData hands its
        // latest value to a newly active observer.
        observeResults()
    }

    // Fetches the driver list and hands it to the driver filter dialog
    private fun loadDriverData() {
        // Nothing is fetched once the fragment is not active.
        if (!isActive) return
        showProgress()
        // Network work runs on the io scheduler and the callback runs on the main thread, so
        // setDriverData touches the dialog on the UI thread.
        apiService.getDriverList(session.companyId, null, null)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseObserver<ApiResponse<DriverItem>>(this) {
                override fun onSuccess(t: ApiResponse<DriverItem>) {
                    // A response without data leaves the dialog's driver list unchanged.
                    t?.data?.let { filterDialog2?.setDriverData(it.driverData) }
                }
            })
    }
}
