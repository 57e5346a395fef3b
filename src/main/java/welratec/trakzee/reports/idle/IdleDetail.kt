/*
 * Shows the idle-detail report for one vehicle, with the base report screen calling these
 * overrides for titles, report ids, adapters and loading. readIntentExtras has to run first: it
 * copies the vehicle id, name and date range out of the IdleSummaryItem extra and registers the
 * observer on idleResult. loadData then asks the view model for rows and clears the old ones.
 * handleResult numbers the returned rows and fills both the table and the chart. Tapping a row
 * opens IdleMapActivity with that row.
 */
package welratec.trakzee.reports.idle

import android.content.Intent
import app.adapters.IdleDetailAdapter
import app.map.Resource
import app.reports.BaseReportDetailActivity
import app.table.ReportTableAdapter
import com.welratec.report.overview.FixTableLayout
import com.welratec.trakzeelocal.R
import app.tableitem.TableTitleItem
import app.errors.ErrorHandler
import welratec.trakzee.models.Header
import welratec.trakzee.models.IdleDetailItem
import welratec.trakzee.models.IdleSummaryItem

class IdleDetail : BaseReportDetailActivity<IdleDetailItem>() {
    override fun onItemClick(item: IdleDetailItem) {
        // The tapped row goes along as a Serializable extra, and IdleMapActivity reads its
        // coordinates and idleNo to place and label the marker.
        startActivity(Intent(this@IdleDetail, IdleMapActivity::class.java)
            .putExtra("vehicleNo",reportType)
            .putExtra("idleDetailItem", item))

    }

    override fun getReportKey(): String {
        return "idle_detail"
    }

    override fun loadData() {
        viewModel.loadIdleDetails(
            fromCalendar,
            toCalendar,
            reportType,
            action
        )
        // The loading view stays up until handleResult runs, and handleResult hides it for every
        // result: success, error or otherwise.
        showLoading()

        // Clear old data
        tableAdapter?.clearTable()
        chartAdapter?.clearItems()
    }

    override fun onBackPressed() {
        finish()
    }

    override fun getMasterTitle(): String {
        return getString(R.string.master_idle_order)
    }

    override fun getSummaryTitle(): String {
        return getString(R.string.idle_detail_summary)
    }

    override fun getReportName(): String {
       return  headerTitle
    }

    override fun getSummaryReportId(): String {
        return "1246"
    }

    override fun getReportId(): String {
        return "1247"
    }

    override fun getToolbarSubtitle(): String {
        return  headerTitle
    }

    override fun getSectionName(): String {
        return "Detail"
    }

    override fun readIntentExtras() {
        // If this extra is absent, the vehicle, title and dates keep their previous values, but
        // the observer below is still registered. A missing from or to long defaults to 0, the
        // start of the epoch, and a missing datePosition becomes 1.
        intent.getSerializableExtra("idleSummaryData")?.let {
            val item = it as IdleSummaryItem
            reportType = item.vehicleID
            headerTitle = item.vehicleNo
            fromCalendar.timeInMillis = intent.getLongExtra("from", 0)
            toCalendar.timeInMillis = intent.getLongExtra("to", 0)
            datePosition = intent.getIntExtra("datePosition", 1)
        }
        observeViewModel3()
    }
    override fun createAdapter(): IdleDetailAdapter = IdleDetailAdapter(this)

    override fun buildTitleItems(headers: List<Header>): ArrayList<TableTitleItem> =
        IdleDetailItem.getTitleItems(this, headers)

    override fun createTable(
        fixTableLayout: FixTableLayout,
        titleItems: ArrayList<TableTitleItem>,
        bottomTextItems: ArrayList<TableTitleItem>,
        cornerText: String
    ): ReportTableAdapter<IdleDetailItem> {
        return ReportTableAdapter(fixTableLayout, titleItems, bottomTextItems, cornerText)
    }

    fun observeViewModel3() {
        viewModel.idleResult().observe(this) {
            handleResult(this, it)
        }
    }
    private fun handleResult(activity: IdleDetail, result: Resource<ArrayList<IdleDetailItem>>) {
        activity.hideLoading()
        when (result) {
            is Resource.Success -> {
                activity.tableAdapter?.setData(result.data)
                // Number the items 1, 2, 3...
                result.data.forEachIndexed { index, item ->
                    item.idleNo = (index + 1).toString()
                }
                activity.chartAdapter?.replaceItems(result.data)
            }

            is Resource.Error -> {
                ErrorHandler.handle(result,activity)
            }

            else -> Unit
        }
    }
}
