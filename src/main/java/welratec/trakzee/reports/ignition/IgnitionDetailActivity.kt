/*
 * Shows the ignition-detail report for one vehicle, plugging ignition-specific titles, report ids,
 * adapters and data loading into the base report screen. readIntentExtras takes the vehicle and
 * date range from the IxlaRelItem extra and registers the observer on ignitionResult. loadData
 * requests the rows, and handleResult puts them into the table and chart unchanged. The table is
 * an IgnitionTableAdapter with this activity as its map-click listener, so both a row tap and the
 * row's map action open IgnitionDetailMapActivity.
 */
package welratec.trakzee.reports.ignition

import android.content.Intent
import app.adapters.IgnitionDetailAdapter
import app.map.Resource
import app.reports.BaseReportDetailActivity
import app.table.ReportTableAdapter
import com.welratec.report.overview.FixTableLayout
import com.welratec.trakzeelocal.R
import app.tableitem.TableTitleItem
import app.errors.ErrorHandler
import welratec.trakzee.models.Header
import welratec.trakzee.models.IgnitionDetailItem
import welratec.trakzee.models.IxlaRelItem
import adapters.IgnitionTableAdapter

class IgnitionDetailActivity : BaseReportDetailActivity<IgnitionDetailItem>(),
    IgnitionTableAdapter.OnItemMapClickListener {

    /**
     * Sends the row together with its own startMillis and reachMillis as from and to, so the map
     * screen covers only this row's time span rather than the whole report's range.
     */
    override fun onItemClick(item: IgnitionDetailItem) {
        startActivity(
            Intent(this, IgnitionDetailMapActivity::class.java)
                .putExtra("ignitionDetailData", item)
                .putExtra("vehicleId", reportType)
                .putExtra("vehicleNo", headerTitle)
                .putExtra("from", item?.startMillis)
                .putExtra("to", item?.reachMillis)
        )
    }

    /**
     * Called by IgnitionTableAdapter, and builds the same intent as onItemClick.
     */
    override fun onItemMapClick(item: IgnitionDetailItem) {
        startActivity(
            Intent(this, IgnitionDetailMapActivity::class.java)
                .putExtra("ignitionDetailData", item)
                .putExtra("vehicleId", reportType)
                .putExtra("vehicleNo", headerTitle)
                .putExtra("from", item.startMillis)
                .putExtra("to", item.reachMillis)
        )
    }

    override fun getReportKey(): String {
        return "ignition_detail"
    }

    override fun loadData() {
        // The vehicle comes first here, unlike the dates-first order in the idle report. The
        // result arrives through the observer set up in readIntentExtras, which also hides the
        // loading view.
        viewModel.loadIgnitionDetails(
            reportType,
            fromCalendar,
            toCalendar,
            action
        )
        showLoading()

        // Clear old data
        tableAdapter?.clearTable()
        chartAdapter?.clearItems()
    }

    override fun onBackPressed() {
        finish()
    }

    override fun getMasterTitle(): String {
        return getString(R.string.master_object)
    }

    override fun getSummaryTitle(): String {
        return getString(R.string.ignition_detail)
    }

    override fun getReportName(): String {
       return  headerTitle
    }

    override fun getSummaryReportId(): String {
        return "1427"
    }

    override fun getReportId(): String {
        return "1428"
    }

    override fun getToolbarSubtitle(): String {
        return  headerTitle
    }

    override fun getSectionName(): String {
        return "Detail"
    }

    override fun readIntentExtras() {
        // Without this extra, the fields keep their values but the observer is still set up. An
        // absent from or to reads as 0, and an absent datePosition reads as 1.
        intent.getSerializableExtra("ixlaRelData")?.let {
            val item = it as IxlaRelItem
            reportType = item.vehicleId
            headerTitle = item.vehicleNo
            fromCalendar.timeInMillis = intent.getLongExtra("from", 0)
            toCalendar.timeInMillis = intent.getLongExtra("to", 0)
            datePosition = intent.getIntExtra("datePosition", 1)
        }
        observeViewModel4()
    }
    override fun createAdapter(): IgnitionDetailAdapter = IgnitionDetailAdapter(this)

    override fun createTable(
        fixTableLayout: FixTableLayout,
        titleItems: ArrayList<TableTitleItem>,
        bottomTextItems: ArrayList<TableTitleItem>,
        cornerText: String
    ): ReportTableAdapter<IgnitionDetailItem> {
        // Passing this registers onItemMapClick as the listener for the table's map action.
        return IgnitionTableAdapter(fixTableLayout, titleItems, bottomTextItems, cornerText, this)
    }

    override fun buildTitleItems(headers: List<Header>): ArrayList<TableTitleItem> =
        IgnitionDetailItem.getTitleItems(this, headers)

    fun observeViewModel4() {
        viewModel.ignitionResult().observe(this) {
            handleResult(this, it)
        }
    }
    private fun handleResult(activity: IgnitionDetailActivity, result: Resource<ArrayList<IgnitionDetailItem>>) {
        activity.hideLoading()
        when (result) {
            is Resource.Success -> {
                // Rows are shown exactly as returned, without the numbering that the idle report
                // adds.
                activity.tableAdapter?.setData(result.data)
                activity.chartAdapter?.replaceItems(result.data)
            }

            is Resource.Error -> {
                ErrorHandler.handle(result,activity)
            }

            else -> Unit
        }
    }
}
