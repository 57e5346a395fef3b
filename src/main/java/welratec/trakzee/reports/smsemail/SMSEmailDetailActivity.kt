/*
 * Shows the detail rows for one entry picked on an SMS/email summary screen, in both a table and a
 * second adapter. readIntentExtras takes that entry and the date range from the intent, fills
 * reportType, headerTitle, the dates and datePosition, and then calls initState to subscribe to
 * viewModel.report. loadData sends the request with those values and clears both adapters. The
 * observer then fills both adapters on success or passes the error to ErrorHandler.
 */
package welratec.trakzee.reports.smsemail

import app.report.*
import adapters.SmsEmailTableAdapter
import app.adapters.SmsEmailDetailAdapter
import com.welratec.report.overview.FixTableLayout
import com.welratec.trakzeelocal.R
import app.map.Resource
import app.errors.ErrorHandler
import app.reports.BaseReportDetailActivity
import app.table.ReportTableAdapter
import app.tableitem.TableTitleItem
import welratec.trakzee.models.Header
import welratec.trakzee.models.SMSEmailDetailModel
import welratec.trakzee.models.SMSEmailSummayModel

class SMSEmailDetailActivity : BaseReportDetailActivity<SMSEmailDetailModel>() {

    override fun getScreenTitle() = getString(R.string.sms_email_detail)

    /**
     * The JVM getter is renamed because a property called reportName would otherwise compile to
     * getReportName(), which clashes with the override below.
     */
    @get:JvmName("reportNameText") val reportName: String
        get() = headerTitle
    override fun getReportName(): String = reportName

    override fun getSubtitle(): String {
        return headerTitle
    }

    override fun getScreenType(): String {
        return "Detail"
    }

    /**
     * Only starts the request; rows reach the adapters later through the observer registered in
     * initState.
     */
    override fun loadData() {
        viewModel.smsEmailDetailReport(
            reportType, requestFromDate, requestToDate, action
        )
        showLoading()
        // Clearing both adapters stops rows from an earlier range from showing while the new
        // request is loading.
        tableAdapter?.clearItems()
        chartAdapter?.clearItems()
    }

    override fun getTableHeaderId(): String {
        return "1245"
    }

    override fun getReportId(): String {
        return "1244"
    }

    override fun getReportKey(): String {
        return "sms_email_detail"
    }

    override fun getCornerText(): String {
        return getString(R.string.master_alert_type)
    }

    override fun onItemClick(data: SMSEmailDetailModel) {}

    override fun createTableAdapter(
        fixTableLayout: FixTableLayout,
        titleItems: java.util.ArrayList<TableTitleItem>,
        bottomTextItems: java.util.ArrayList<TableTitleItem>,
        cornerText: String,
    ): ReportTableAdapter<SMSEmailDetailModel> {
        return SmsEmailTableAdapter(fixTableLayout, titleItems, bottomTextItems, cornerText)
    }

    override fun buildTitleItems(headers: List<Header>) = SMSEmailDetailModel.getTitleItems(this, headers)

    override fun readIntentExtras() {

        // If this extra is missing, reportType, the title and the dates are left as they were, but
        // initState still runs.
        intent.getSerializableExtra("travelSummaryData")?.let {
            val data = it as SMSEmailSummayModel

            reportType = data.vehicleId
            headerTitle = data.objectNumber

            // A missing "from" or "to" extra sets that date to epoch millisecond 0, and a missing
            // "datePosition" becomes 1.
            requestFromDate.timeInMillis = intent.getLongExtra("from", 0)
            requestToDate.timeInMillis = intent.getLongExtra("to", 0)
            datePosition = intent.getIntExtra("datePosition", 1)
        }

        initState()
    }

    fun initState() {
        // Each call adds another observer tied to this activity's lifecycle, so this is meant to
        // run once, from readIntentExtras.
        viewModel.report.observe(this) {
            // Runs before the state check, so loading ends for success, error and any other state
            // alike.
            handleLoading()
            when (it) {
                is Resource.Success -> {
                    // The same list goes to both adapters, but the table merges it with
                    // updateItems while the other adapter has its items swapped with replaceItems.
                    tableAdapter?.updateItems(it.data as java.util.ArrayList<SMSEmailDetailModel>)
                    chartAdapter?.replaceItems(it.data as java.util.ArrayList<SMSEmailDetailModel>)
                }

                is Resource.Error -> {
                    ErrorHandler.handle(it, this)
                }

                else -> Unit
            }
        }
    }

    override fun createAdapter() = SmsEmailDetailAdapter(this)
}
