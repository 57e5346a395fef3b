/*
 * Shows an efficiency detail report for one vehicle as a table and a chart. readIntentExtras takes
 * the vehicle id, header title, date range and date position from the summary item passed in the
 * intent, then subscribes to the viewModel result. loadData requests the report for that range and
 * vehicle, shows loading and empties both adapters. When a result arrives, handleResult hides
 * loading and either fills both adapters or passes the error to ErrorHandler.
 */
package welratec.trakzee.reports.efficiency

import app.adapters.ObjectEfficiencyDetailAdapter
import android.util.Log
import com.welratec.report.overview.FixTableLayout
import com.welratec.trakzeelocal.R
import app.map.Resource
import app.reports.BaseReportDetailActivity
import app.tableitem.TableTitleItem
import app.table.ReportTableAdapter
import welratec.trakzee.models.EfficiencySummaryItem
import welratec.trakzee.models.Header
import welratec.trakzee.models.ObjectEfficiencyDetailItem
import app.errors.ErrorHandler

class ObjectEfficiencyDetailActivity :
    BaseReportDetailActivity<ObjectEfficiencyDetailItem>() {

    /**
     * The vehicle id as text, sent with each load request; it stays empty when the summary extra
     * is missing.
     */
    private var vehicle: String = ""

    fun observeResult() {
        viewModel.objectEfficiencyDetail.observe(this) { handleResult(it) }
    }

    /**
     * hideLoading runs for every state, including any state that is neither Success nor Error,
     * which otherwise does nothing.
     */
    private fun handleResult(result: Resource<List<ObjectEfficiencyDetailItem>>) {
        hideLoading()
        when (result) {
            is Resource.Success -> {
                // The data must be an ArrayList, because any other List implementation throws
                // ClassCastException at this cast.
                tableAdapter?.setData(result?.data as ArrayList<ObjectEfficiencyDetailItem>)
                chartAdapter?.replaceItems(result?.data as ArrayList<ObjectEfficiencyDetailItem>)
                Log.e("Dataaaaaaa","it.data + ${result.data}")

            }
            is Resource.Error -> {
                ErrorHandler.handle(result, this)
            }
            else -> {}
        }
    }

    override fun getReportKey() = "object_efficiency_detail"
    override fun getReportId() = "3339"
    override fun getReportName() = headerTitle
    fun getPermissionCode() = "2891"
    override fun getSubtitle() = "Detail"
    override fun getScreenTitle() = getString(R.string.object_efficiency)
    override fun getTableTitle() = headerTitle
    override fun getCornerText() = getString(R.string.date)

    override fun readIntentExtras() {
        // If the extra is absent, none of these fields change, so vehicle stays empty and the
        // calendars keep their existing values.
        intent.getSerializableExtra("objectEfficiencySummaryData")?.let {
            val data = it as EfficiencySummaryItem
            reportType = data.vehicleId
            vehicle = data.vehicleId.toString()
            headerTitle = data.getVehicleNo()

            // If "from" or "to" is missing, the calendar is set to 0 ms, the epoch; a missing
            // datePosition becomes 1.
            fromCalendar.timeInMillis = intent.getLongExtra("from", 0)
            toCalendar.timeInMillis = intent.getLongExtra("to", 0)
            datePosition = intent.getIntExtra("datePosition", 1)
        }
        // This sits outside the let, so the observer is registered even without the summary extra.
        observeResult()
    }

    override fun createAdapter() = ObjectEfficiencyDetailAdapter(this)

    override fun createTableAdapter(
        fixTableLayout: FixTableLayout,
        titleItems: ArrayList<TableTitleItem>,
        bottomTextItems: ArrayList<TableTitleItem>,
        cornerText: String
    ) = ReportTableAdapter<ObjectEfficiencyDetailItem>(
        fixTableLayout, titleItems, bottomTextItems, cornerText
    )

    override fun buildTitleItems(headers: List<Header>) = ObjectEfficiencyDetailItem.getTitleItems(
        this, headers
    )

    override fun onItemClick(item: ObjectEfficiencyDetailItem) {}

    /**
     * Old rows are cleared while the indicator shows, and handleResult refills both adapters when
     * a Success is published.
     */
    override fun loadData() {
        viewModel.loadEfficiencyDetailReport(fromCalendar, vehicle, toCalendar)
        showLoading()
        tableAdapter?.clearData()
        chartAdapter?.clearItems()
    }
}
