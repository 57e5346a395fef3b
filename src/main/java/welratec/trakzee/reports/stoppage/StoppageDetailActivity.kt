/*
 * Lists the stoppages of one vehicle chosen on a stop summary screen, in both a table and a chart
 * adapter, and opens a map preview for a tapped stop. onCreate reads the summary item and date
 * range from the intent, then calls initState to observe viewModel.stopReport. onCreateApiCall
 * requests that report and clears both adapters. A success result fills both adapters, and an
 * error goes to ErrorHandler.
 */
package welratec.trakzee.reports.stoppage

import android.content.Intent
import app.adapters.StoppageDetailAdapter
import com.welratec.report.overview.FixTableLayout
import com.welratec.trakzeelocal.R
import app.map.Resource
import app.errors.ErrorHandler
import app.reports.BaseReportDetailActivity
import app.table.ReportTableAdapter
import app.tableitem.TableTitleItem
import welratec.trakzee.models.Header
import welratec.trakzee.models.StopSummaryItem
import welratec.trakzee.models.StoppageDetailItem

class StoppageDetailActivity : BaseReportDetailActivity<StoppageDetailItem>() {

    override fun getTableTitle() = getString(R.string.stoppage_detail)

    override fun getReportName(): String =
        headerTitle

    override fun getSubtitle(): String {
        return headerTitle
    }

    override fun getScreenType(): String {
        return "Detail"
    }

    override fun onCreateApiCall() {
        // The dates come before the vehicle id here, which is a different argument order from the
        // SMS/email detail request.
        viewModel.stopDetailReport(
            requestFromDate, requestToDate, reportType, action
        )
        showLoading()
        tableAdapter?.clearItems()
        chartAdapter?.clearItems()
    }

    override fun getTableHeaderId(): String {
        return "1218"
    }

    override fun getPermissionKey(): String {
        return "1217"
    }

    override fun getChartPermission(): String {
        return "stoppage_detail"
    }

    override fun getTableTitleLabel(): String {
        return getString(R.string.master_stop_no)
    }

    override fun onChartItemClicked(data: StoppageDetailItem) {
        // StoppageMapActivity reads "stoppageDetailData" with getSerializableExtra and casts it,
        // so the item passed here must be a Serializable StoppageDetailItem.
        startActivity(
            Intent(this, StoppageMapActivity::class.java).putExtra("vehicleNo", headerTitle)
                .putExtra("stoppageDetailData", data)
        )
    }

    override fun getTableAdapter(
        fixTableLayout: FixTableLayout,
        titleItems: java.util.ArrayList<TableTitleItem>,
        bottomTextItems: java.util.ArrayList<TableTitleItem>,
        cornerText: String,
    ): ReportTableAdapter<StoppageDetailItem> {
        // Uses the plain ReportTableAdapter, because no table adapter specific to this report is
        // needed.
        return ReportTableAdapter(fixTableLayout, titleItems, bottomTextItems, cornerText)
    }

    override fun getTableItems(headers: List<Header>) = StoppageDetailItem.getTitleItems(this, headers)

    override fun onCreate() {

        // This expects a StopSummaryItem under "quasaVoData". Without it, the vehicle id,
        // title and dates are left as they were.
        intent.getSerializableExtra("quasaVoData")?.let {
            val data = it as StopSummaryItem

            reportType = data.vehicleID
            headerTitle = data.vehicleNumber

            // A missing "from" or "to" extra gives epoch millisecond 0, and a missing
            // "datePosition" gives 1.
            requestFromDate.timeInMillis = intent.getLongExtra("from", 0)
            requestToDate.timeInMillis = intent.getLongExtra("to", 0)
            datePosition = intent.getIntExtra("datePosition", 1)
        }

        initState()
    }

    fun initState() {
        // Observes stopReport, not the generic report LiveData, and adds a new observer on each
        // call.
        viewModel.stopReport.observe(this) {
            handleLoading()
            when (it) {
                is Resource.Success -> {
                    // The result is cast to an ArrayList of StoppageDetailItem. The table merges
                    // it, while the chart adapter replaces its contents.
                    tableAdapter?.updateItems(it.data as ArrayList<StoppageDetailItem>)
                    chartAdapter?.replaceItems(it.data as ArrayList<StoppageDetailItem>)
                }

                is Resource.Error -> {
                    ErrorHandler.handle(it, this)
                }

                else -> {}
            }
        }
    }

    override fun getChartAdapter() = StoppageDetailAdapter(this)

    /**
     * Back just closes this screen with finish() and does not run the superclass's back handling.
     */
    override fun onBackPressed() {
        finish()
    }
}
