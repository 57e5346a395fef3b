/*
 * A detail report of one vehicle's inactive periods on the shared report-detail screen.
 * readIntentExtras copies the vehicle, the range and the date position from the summary row and
 * subscribes to the view model's results. loadData requests them, shows progress and clears the
 * table and chart, which the observer then fills.
 */
package welratec.trakzee.reports.inactive

import app.adapters.InactiveDetailAdapter
import app.errors.ErrorHandler
import app.map.Resource
import app.reports.BaseReportDetailActivity
import com.welratec.trakzeelocal.R
import welratec.trakzee.models.Header
import welratec.trakzee.models.InactiveDetailItem
import welratec.trakzee.models.InactiveSummaryItem

/**
 * The periods in which one vehicle sent no data, within the range handed over by the inactive summary.
 */
class InactiveDetailActivity : BaseReportDetailActivity<InactiveDetailItem>() {
    override fun getReportKey() = "inactive_detail"
    override fun getSummaryReportId() = "1431"
    override fun getReportId() = "1432"
    override fun getReportName() = headerTitle
    override fun getSubtitleText() = headerTitle
    override fun getScreenTitle() = getString(R.string.drawer_1431)
    override fun getCornerText() = getString(R.string.master_no)
    override fun createAdapter() = InactiveDetailAdapter(this)
    override fun buildTitleItems(headers: List<Header>) = InactiveDetailItem.getTitleItems(this, headers)

    override fun readIntentExtras() {
        intent.getSerializableExtra("inactiveSummaryData")?.let {
            it as InactiveSummaryItem
            // reportType carries the vehicle id, which loadData passes to the loader.
            reportType = it.vehicleId
            headerTitle = it.vehicleNo
            // Without the range extras, both ends become 0 ms.
            fromCalendar.timeInMillis = intent.getLongExtra("from", 0)
            toCalendar.timeInMillis = intent.getLongExtra("to", 0)
            datePosition = intent.getIntExtra("datePosition", 1)
        }
        // Registered even when the summary extra is missing.
        viewModel.inactiveDetails.observe(this) {
            hideLoading()
            when (it) {
                is Resource.Success -> {
                    // The table and the chart get the same rows.
                    tableAdapter?.setData(it.data)
                    chartAdapter?.replaceItems(it.data)
                }
                is Resource.Error -> ErrorHandler.handle(it, this)
                else -> {}
            }
        }
    }

    /**
     * Clearing after the request is fine because the result is delivered later through the
     * observer.
     */
    override fun loadData() {
        viewModel.loadInactiveDetail(fromCalendar, toCalendar, reportType, action)
        showLoading()
        tableAdapter?.clearData()
        chartAdapter?.clearItems()
    }
}
