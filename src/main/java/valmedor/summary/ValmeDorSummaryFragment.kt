/*
 * Shows a driver rating summary table for a date range and opens detail or violation screens for a
 * tapped row. loadReportData fetches the driver list into the filter dialog, then either requests
 * summary rows (online) or shows the filter dialog (offline), and subscribes to the view model's
 * summaryResult. Each result hides the spinner and, on success, fills both adapters. applyFilter
 * stores four filter strings, switches mode to "Filter" and reloads; reloadReport passes the
 * current filter values, date calendars and mode to the view model.
 */
package valmedor.summary

import app.report.*
import adapters.ValmeDorSummaryAdapter
import android.content.Intent
import app.api.ApiResponse
import com.welratec.report.overview.FixTableLayout
import com.welratec.trakzeelocal.R
import app.base.BaseFilterDialog
import app.errors.ErrorHandler
import app.filter.DriverFilterDialog
import app.map.BaseObserver
import app.map.Resource
import app.adapters.RatingTableAdapter
import app.reports.BaseReportFragment
import app.tableitem.TableTitleItem
import welratec.trakzee.models.DriverItem
import welratec.trakzee.models.ValmeDorSummaryItem
import welratec.trakzee.models.Header
import welratec.trakzee.reports.valmedor.ValmeDorDetailActivity
import welratec.trakzee.reports.valmedor.ValmeDorViolationActivityNew
import app.utils.AppUtils
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers

class ValmeDorSummaryFragment : BaseReportFragment<ValmeDorSummaryItem.ValmeDorSummary>(),ReportScreen,
    DriverFilterDialog.Listener {

    /**
     * Built only by createDialog; loadDriverList fills it with drivers only if it already exists
     * when the fetch succeeds.
     */
    private var driverFilterDialog: DriverFilterDialog? = null
    /**
     * The four filter strings start empty and are passed unchanged to loadSummary until
     * applyFilter replaces them.
     */
    private var companyIds = ""
    private var branchIds = ""
    private var driverIds = ""
    private var rating = ""

    override fun createAdapter() = RatingTableAdapter(requireActivity(),this)

    override fun createTableAdapter(
        fixTableLayout: FixTableLayout,
        titleItems: ArrayList<TableTitleItem>,
        bottomTextItems: ArrayList<TableTitleItem>,
        cornerText: String
    ) = ValmeDorSummaryAdapter(fixTableLayout, titleItems, bottomTextItems, cornerText,this)

    override fun getCornerText() = requireActivity().getString(R.string.driver)

    override fun buildTitleItems(headers: List<Header>): ArrayList<TableTitleItem> {
        return ValmeDorSummaryItem.ValmeDorSummary.getTitleItems(requireActivity(), headers)
    }

    override fun getReportKey() = "driver_rating_summary"
    override fun getReportId() = "2812"
    override fun getDetailReportId() = "2811"
    fun getOverviewName() = "Overview"

    override fun getReportName() = requireActivity().getString(R.string.eco_driving)

    override fun getScreenTitle() = requireActivity().getString(R.string.eco_driving)

    override fun loadReportData() {
        loadDriverList()
        if (AppUtils.isOnline())
            // Offline, no request is made; the filter dialog is shown instead, but the observer is
            // still registered below.
            reloadReport() else
                filterDialog?.show()
        observeSummary()
    }

    override fun createDialog(): BaseFilterDialog {
        // Created once, so later calls return the same dialog together with the driver list it was
        // given.
        if (driverFilterDialog == null)
            driverFilterDialog = DriverFilterDialog(requireActivity(),this)
        return driverFilterDialog!!
    }

    override fun loadData() = reloadReport()

    fun reloadReport() {
        // The request is sent first; the spinner and cleared adapters then cover the wait, and the
        // observer refills both adapters.
        viewModel.loadSummary(companyIds, branchIds, driverIds, rating,
            mFromCalendar, mToCalendar, mode)
        showLoading()
        adapter?.clear()
        secondaryAdapter?.clearItems()
    }

    override fun onItemClick(item: ValmeDorSummaryItem.ValmeDorSummary) {
        startActivity(
            Intent(activity, ValmeDorDetailActivity::class.java).apply {
                // Both navigation methods send the same four extras under the same keys: range
                // bounds in epoch milliseconds, the date position and the tapped row.
                putExtra("from", mFromCalendar.timeInMillis)
                putExtra("to", mToCalendar.timeInMillis)
                putExtra("datePosition", mDatePosPosition)
                putExtra("valmeDorSummary", item)
            }
        )
    }

    override fun openViolations(item: ValmeDorSummaryItem.ValmeDorSummary) {
        startActivity(
            Intent(activity, ValmeDorViolationActivityNew::class.java).apply {
                putExtra("valmeDorSummary", item)
                putExtra("datePosition", mDatePosPosition)
                putExtra("from", mFromCalendar.timeInMillis)
                putExtra("to", mToCalendar.timeInMillis)
            }
        )
    }

    private fun loadDriverList() {
        // When not ready, no fetch happens and the dialog keeps whatever driver list it had.
        if (!isReady()) return
        showLoading()
        apiService.fetchDrivers(prefs.getUserId(), null, null)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseObserver<ApiResponse<DriverItem>>(this) {
                override fun onSuccess(result: ApiResponse<DriverItem>) {
                    // A null result or null data leaves the dialog's driver list unchanged.
                    result?.data?.let { response ->
                        driverFilterDialog?.setDriverList(response.driverData)
                    }
                }
            })
    }

    fun observeSummary() {
        viewModel.summaryResult.observe(viewLifecycleOwner) {
            // Runs for every emission, so the spinner hides even for states other than Success and
            // Error, which are otherwise ignored.
            hideLoading()
            when (it) {
                is Resource.Success -> {
                    // The saved search query is reset before new rows are shown.
                    prefs.setSearchQuery("")
                    adapter?.setItems(it.data)
                    secondaryAdapter?.replaceItems(it.data)
                }
                is Resource.Error -> ErrorHandler.handle(
                    it,
                    requireActivity()
                )
                else -> return@observe
            }
        }
    }

    override fun applyFilter(companyIds: String, branchIds: String, driverIds: String, rating: String) {
        this@ValmeDorSummaryFragment.companyIds = companyIds
        this@ValmeDorSummaryFragment.branchIds = branchIds
        this@ValmeDorSummaryFragment.driverIds = driverIds
        this@ValmeDorSummaryFragment.rating = rating
        // Makes the activity rebuild its options menu after the filter changes.
        requireActivity().invalidateOptionsMenu()
        // Read by the next loadSummary call in reloadReport.
        mode = "Filter"
        reloadReport()
        // Logged after the reload is started, tagged with this report's key.
        logEvent("report_filter", getReportKey())
    }
}
