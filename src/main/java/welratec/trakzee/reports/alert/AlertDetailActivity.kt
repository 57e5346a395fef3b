/*
 * Shows the alert rows for one vehicle and one alert type as a table and a chart, limited to a
 * date range passed in by the screen that opens it. readIntentExtras copies the summary item and
 * dates from the intent into base-class state and registers the result observer. loadData then
 * asks the view model for the list using that state, and clears both adapters. The observer hides
 * the loading state and fills both adapters from the same list, or passes errors to ErrorHandler.
 * Tapping a row opens AlertDetailMapActivity for that row.
 */
package welratec.trakzee.reports.alert

import app.report.*
import android.content.Intent
import app.adapters.AlertDetailAdapter
import app.map.Resource
import app.reports.BaseReportDetailActivity
import app.table.ReportTableAdapter
import com.welratec.report.overview.FixTableLayout
import com.welratec.trakzeelocal.R
import app.tableitem.TableTitleItem
import app.errors.ErrorHandler
import welratec.trakzee.models.AlertDetailCardItem
import welratec.trakzee.models.AlertSummaryCardItem
import welratec.trakzee.models.Header

class AlertDetailActivity : BaseReportDetailActivity<AlertDetailCardItem>() {

    /**
     * Alert type copied from the summary item; loadData passes it to the query as a filter. It
     * stays 0 until readIntentExtras runs.
     */
    private var alertTypeId: Int = 0

    override fun getReportKey(): String {
        return "alert_detail"
    }

    override fun getTabName(): String {
        return "Detail"
    }

    override fun getScreenTitle(): String {
        return getString(R.string.alert_detail)
    }

    fun getAlertSummaryReportId(): String {
        return "2326"
    }

    override fun getReportId(): String {
        return "2327"
    }

    override fun getReportName(): String {
        return headerTitle
    }

    override fun getToolbarTitle(): String {
        return headerTitle
    }

    override fun getCornerText(): String {
        return getString(R.string.alert_generation_time)
    }

    /**
     * Must run before loadData, because loadData reads every field set here. The cast needs
     * "alertData" to hold an AlertSummaryCardItem. If "from" or "to" is missing, that calendar is
     * set to epoch 0. If datePosition is missing, it falls back to 1.
     */
    override fun readIntentExtras() {
        intent?.let {
            val item = it.getSerializableExtra("alertData") as AlertSummaryCardItem
            headerTitle = item.vehicleNo
            fromCalendar.timeInMillis = intent.getLongExtra("from", 0)
            toCalendar.timeInMillis = intent.getLongExtra("to", 0)
            datePosition = intent.getIntExtra("datePosition", 1)
            alertTypeId = item.alertTypeId
            // Here reportType carries the vehicle id, which loadData passes to getAlertDetailList
            // as the vehicle argument.
            reportType = item.vehicleId
        }
        // The observer is registered here so that it is in place before loadData issues its
        // request.
        observeAlerts()
    }

    override fun loadData() {
        viewModel.getAlertDetailList(fromCalendar, toCalendar, reportType, alertTypeId, action)
        showLoading()
        // Clearing removes rows from the previous range; the observer fills both adapters again
        // when the new result arrives.
        tableAdapter?.clearTable()
        chartAdapter?.clearItems()
    }

    override fun createTableAdapter(
        fixTableLayout: FixTableLayout, titleItems: ArrayList<TableTitleItem>,
        bottomTextItems: ArrayList<TableTitleItem>, cornerText: String
    ): ReportTableAdapter<AlertDetailCardItem> {
        return ReportTableAdapter(fixTableLayout, titleItems, bottomTextItems, cornerText)
    }

    override fun createAdapter(): AlertDetailAdapter {
        return AlertDetailAdapter(this)
    }

    override fun buildTitleItems(headers: List<Header>): ArrayList<TableTitleItem> {
        return AlertDetailCardItem.getTitleItems(this, headers)
    }

    fun observeAlerts() {
        viewModel.getAlertDetailResult().observe(this) {
            val result = it as Resource<*>
            hideLoading()
            // Other Resource states only reach hideLoading above, so the adapters keep whatever
            // they hold.
            when (result) {
                is Resource.Success -> {
                    // The table and the chart receive the same list, so their rows always match.
                    tableAdapter?.setTableData(result.data as ArrayList<AlertDetailCardItem>)
                    chartAdapter?.setItems(result.data as ArrayList<AlertDetailCardItem>)
                }
                is Resource.Error -> {
                    ErrorHandler.handleError(result, this@AlertDetailActivity)
                }
            }
        }
    }

    /**
     * The whole row is sent as "alertData", and AlertDetailMapActivity casts it back to
     * AlertDetailCardItem.
     */
    override fun onItemClick(item: AlertDetailCardItem) {
        item?.let {
            startActivity(
                Intent(
                    this,
                    AlertDetailMapActivity::class.java
                ).putExtra("alertData", it)
            )
        }
    }
}
