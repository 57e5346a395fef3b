/*
 * Shows the violations of one vehicle for a date range in a report table and chart, built on
 * BaseReportDetailActivity. readIntentExtras reads the ViolationSummaryItem, which sets the header
 * title and report type, and also reads the from and to times and the date position, then
 * subscribes to violationDetailData. loadData requests the detail for that vehicle, the range and
 * the current action, and clears both adapters. When the data arrives, the same list replaces the
 * items in both adapters, and errors go to ErrorHandler. A clicked row opens ViolationMapActivity.
 */
package welratec.trakzee.reports.violation

import app.report.*
import android.content.Intent
import app.adapters.ViolationDetailAdapter
import app.tableitem.TableTitleItem
import app.errors.ErrorHandler
import app.map.Resource
import app.reports.BaseReportDetailActivity
import app.table.ReportTableAdapter
import com.welratec.report.overview.FixTableLayout
import com.welratec.trakzeelocal.R
import welratec.trakzee.models.Header
import welratec.trakzee.models.ViolationDetailItem
import welratec.trakzee.models.ViolationSummaryItem

class ViolationDetailActivity : BaseReportDetailActivity<ViolationDetailItem>() {

    override fun getCornerText(): String {
        return getString(R.string.master_date_time)
    }

    override fun createAdapter(): ViolationDetailAdapter {
        return ViolationDetailAdapter(this)
    }

    override fun buildTitleItems(headers: List<Header>): ArrayList<TableTitleItem> {
        return ViolationDetailItem.getTitleItems(this, headers)
    }

    override fun createTableAdapter(
        fixTableLayout: FixTableLayout,
        titleItems: ArrayList<TableTitleItem>,
        bottomTextItems: ArrayList<TableTitleItem>,
        cornerText: String
    ): ReportTableAdapter<ViolationDetailItem> {
        return ReportTableAdapter(fixTableLayout, titleItems, bottomTextItems, cornerText)
    }

    override fun getReportKey(): String {
        return "violation_detail"
    }

    override fun getSummaryReportId(): String {
        return "3230"
    }

    override fun getReportId(): String {
        return "3231"
    }

    override fun getReportName(): String {
        // Both the report name and the subtitle reuse the vehicle name set from the intent.
        return getHeaderTitle()
    }

    override fun getSubtitleText(): String {
        return getHeaderTitle()
    }

    fun getDetailTag(): String {
        return "Detail"
    }

    override fun getScreenTitle(): String {
        return getString(R.string.violation_detail)
    }

    /**
     * Closes the screen directly instead of calling super.
     */
    override fun onBackPressed() {
        finish()
    }

    override fun readIntentExtras() {
        // The dates and position are read only when the summary extra is present. A missing "from"
        // or "to" gives 0 millis, and a missing position gives 1.
        intent.getSerializableExtra("violationSummaryData")?.let {
            it as ViolationSummaryItem
            setHeaderTitle(it.vehicleName)
            // The vehicle id is stored as an Int report type, which loadData and onItemClick later
            // read back through reportType().
            setReportType(it.vehicleId.toInt())
            fromCalendar.timeInMillis = intent.getLongExtra("from", 0)
            toCalendar.timeInMillis = intent.getLongExtra("to", 0)
            datePosition = intent.getIntExtra("datePosition", 1)
        }
        observeData()
    }

    override fun loadData() {
        viewModel.loadViolationDetail(
            reportType(),
            fromCalendar, toCalendar, action
        )
        showLoading()
        tableAdapter?.clearItems()
        chartAdapter?.clearItems()
    }

    fun observeData() {
        viewModel.violationDetailData.observe(this@ViolationDetailActivity) {
            // Progress is hidden for both outcomes, before the result is handled.
            hideProgress()
            when (it) {
                is Resource.Success -> {
                    tableAdapter?.replaceItems(it.data as ArrayList<ViolationDetailItem>)
                    chartAdapter?.replaceItems(it.data as ArrayList<ViolationDetailItem>)
                }
                is Resource.Error -> ErrorHandler.handle(it, this@ViolationDetailActivity)
            }
        }
    }

    /**
     * Sends the vehicle id under "vehicleNo" and the row under "violationDetailData", the key that
     * ViolationMapActivity reads.
     */
    override fun onItemClick(item: ViolationDetailItem) {
        startActivity(
            Intent(
                this,
                ViolationMapActivity::class.java
            ).putExtra("vehicleNo", reportType()).putExtra("violationDetailData", item)
        )
    }
}
