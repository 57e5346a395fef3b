/*
 * Shows a per-day travel detail report for one vehicle as a table plus a distance chart. initData
 * copies the summary row and date range from the launching Intent into base-class fields, then
 * registers observeData. loadReportData asks the view model for the rows and shows a progress
 * dialog. handleResult hides that dialog and fills the chart and both adapters from the result.
 * The same fields later feed onItemClick, which opens playback for the tapped day when the
 * playback menu entry is allowed.
 */
package welratec.trakzee.reports.travelsummary

import android.content.Intent
import app.adapters.TravelDetailAdapter
import app.errors.ErrorHandler
import app.map.Resource
import app.reports.BaseReportDetailActivity
import app.table.ReportTableAdapter
import app.tableitem.TableTitleItem
import com.welratec.report.overview.FixTableLayout
import com.welratec.trakzeelocal.R
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import welratec.trakzee.main.PlaybackActivity
import welratec.trakzee.models.Header
import welratec.trakzee.models.TravelAndStopSummaryItem
import welratec.trakzee.models.TravelDetailItem
import welratec.trakzee.models.TravelDetailWithGraphItem

class TravelDetailActivity : BaseReportDetailActivity<TravelDetailItem>() {

    /**
     * Keys handed back to the base class through getEventListenerName, getReportId and
     * getReportMenuId.
     */
    companion object {
        private const val EVENT_LISTENER_NAME = "travel_detail"
        const val REPORT_ID = "1228"
        const val REPORT_MENU_ID = "1229"
    }

    override fun initData() {
        // Every field below keeps its base-class value when the Intent has no travelSummaryData
        // extra. Here reportType holds the vehicle ID and reportTitle the vehicle type, and both
        // loadReportData and the playback Intent reuse them.
        intent.getSerializableExtra("travelSummaryData")?.let {
            val travelData = it as TravelAndStopSummaryItem
            reportType = travelData.vehicleID
            reportTitle = travelData.vehicleType
            headerTitle = travelData.vehicleNumber
            selectedName = travelData.speedunit
            // Part of the speed unit before the first "/", empty when there is none
            selectedId = if (selectedName.contains("/")) {
                Regex("/").split(selectedName, 0).dropLastWhile { it.isEmpty() }.toTypedArray()[0]
            } else {
                ""
            }
            // Missing extras fall back to epoch 0 for both ends of the range and to 1 for
            // datePosition.
            calendarFrom.timeInMillis = intent.getLongExtra("from", 0)
            calendarTo.timeInMillis = intent.getLongExtra("to", 0)
            datePosition = intent.getIntExtra("datePosition", 1)
        }
        setChartDetailVisible(true)
        observeData()
    }

    override fun getScreenTitle(): String {
        return getString(R.string.travel_daily_summary)
    }

    override fun getReportName(): String {
        return headerTitle
    }

    override fun getToolbarSubtitle(): String {
        return headerTitle
    }

    override fun getTabName(): String {
        return "Detail"
    }

    override fun getCornerText(): String {
        return getString(R.string.master_date)
    }

    override fun loadReportData() {
        viewModel.loadTravelDetail(
            reportType,
            calendarFrom,
            calendarTo,
            action
        )
        // The request goes out first, and the dialog shown here is hidden at the start of
        // handleResult on both success and error.
        showProgressDialog()
        tableAdapter?.clearItems()
        chartAdapter?.clearItems()
    }

    override fun getEventListenerName(): String {
        return EVENT_LISTENER_NAME
    }

    override fun getTableTitleItems(headers: List<Header>): ArrayList<TableTitleItem> {
        return TravelDetailItem.getTitleItems(this, headers)
    }

    override fun createTableAdapter(
        fixTableLayout: FixTableLayout,
        titleItems: ArrayList<TableTitleItem>,
        bottomTextItems: ArrayList<TableTitleItem>,
        cornerText: String
    ): ReportTableAdapter<TravelDetailItem> {
        return ReportTableAdapter(
            fixTableLayout,
            titleItems,
            bottomTextItems,
            cornerText
        )
    }

    override fun createChartAdapter(): TravelDetailAdapter {
        return TravelDetailAdapter(this)
    }

    override fun getReportId(): String {
        return REPORT_ID
    }

    override fun getReportMenuId(): String {
        return REPORT_MENU_ID
    }

    fun observeData() {
        viewModel.getTravelDetailResult().observe(this) { result ->
            handleResult(this, result)
        }
    }

    private fun handleResult(activity: TravelDetailActivity, it: Resource<*>) {
        activity.hideProgressDialog()
        when (it) {
            is Resource.Success -> {
                val label = ArrayList<String>()
                val values = ArrayList<Float>()
                // The chart is drawn only when graph points exist, but the table and chart
                // adapters below are refilled in either case.
                if ((it.data as TravelDetailWithGraphItem).graphData.isNotEmpty()) {
                    for (data in (it.data as TravelDetailWithGraphItem).graphData) {
                        try {
                            // Each rdate is parsed with the user's session date format and
                            // reformatted as a two-digit day of month, so a date on the 7th
                            // becomes the label 07. When parsing throws or returns null, no label
                            // is added for that point.
                            val sdf = SimpleDateFormat(activity.sessionHelper.getDateFormat(), Locale.ENGLISH)
                            val sdf1 = SimpleDateFormat("dd", Locale.getDefault())
                            sdf.parse(data.rdate)?.let { date ->
                                label.add(
                                    sdf1.format(date)
                                )
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        // The distance is appended even when the label was skipped, so every graph
                        // entry contributes exactly one value.
                        values.add(data.distance)
                    }
                    activity.drawChart(label, values)
                }
                activity.tableAdapter?.replaceItems((it.data as TravelDetailWithGraphItem).reportData)
                chartAdapter?.replaceItems((it.data as TravelDetailWithGraphItem).reportData)
            }
            is Resource.Error -> {
                ErrorHandler.handleError(it, activity)
            }
        }
    }

    override fun onItemClick(item: TravelDetailItem) {
        item?.let {
            // cal1 and cal2 bracket the calendar day of the tapped row in the device time zone. A
            // row stamped at 14:30 gives a range from 00:00:00.000 to 23:59:59.999 of that same
            // day.
            val cal1 = Calendar.getInstance()
            cal1.time = Date(it.millisecond)
            cal1[Calendar.HOUR_OF_DAY] = 0
            cal1[Calendar.MINUTE] = 0
            cal1[Calendar.SECOND] = 0
            cal1[Calendar.MILLISECOND] = 0

            val cal2 = Calendar.getInstance()
            cal2.time = Date(it.millisecond)
            cal2[Calendar.HOUR_OF_DAY] = 23
            cal2[Calendar.MINUTE] = 59
            cal2[Calendar.SECOND] = 59
            cal2[Calendar.MILLISECOND] = 999

            if (isPlaybackMenuEntry()) {
                // Playback starts only when both bounds are positive. Without permission for the
                // playback entry the user sees an alert instead.
                if (cal1.timeInMillis > 0 && cal2.timeInMillis > 0) {
                    startActivity(
                        Intent(applicationContext, PlaybackActivity::class.java)
                            .putExtra("vehicleId", reportType)
                            .putExtra("speedUnit", selectedName)
                            .putExtra("vehicleType", reportTitle)
                            .putExtra("fromTripDetail", true)
                            .putExtra("from", cal1.timeInMillis)
                            .putExtra("to", cal2.timeInMillis)
                    )
                }
            } else {
                showPermissionAlert()
            }
        }
    }
}
