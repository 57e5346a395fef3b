/*
 * Shows the trips of one vehicle over a date range as a table and a list. initData copies the
 * summary row and range from the launching Intent into base-class fields and registers
 * observeData. loadReportData requests the trips and shows a progress dialog. handleResult
 * flattens the per-day result into one numbered list and hands it to both adapters. Tapping a trip
 * with valid start and end times opens its map view.
 */
package welratec.trakzee.reports.tripsummary

import android.content.Intent
import app.adapters.TripListAdapter
import app.errors.ErrorHandler
import app.map.Resource
import app.reports.BaseReportDetailActivity
import app.table.ReportTableAdapter
import app.tableitem.TableTitleItem
import com.welratec.report.overview.FixTableLayout
import com.welratec.trakzeelocal.R
import welratec.trakzee.models.Header
import welratec.trakzee.models.TripListItem
import welratec.trakzee.models.TripListItem.TripData
import welratec.trakzee.models.TripSummaryItem

class TripDetailActivity : BaseReportDetailActivity<TripData>() {

    /**
     * Keys returned to the base class through getEventListenerName, getReportId and
     * getReportMenuId.
     */
    companion object {
        private const val EVENT_LISTENER_NAME = "trip_detail"
        const val REPORT_ID = "1374"
        const val REPORT_MENU_ID = "1362"
    }

    /**
     * Closes the screen directly without calling the superclass handler.
     */
    override fun onBackPressed() {
        finish()
    }

    override fun initData() {
        // Without a tripSummaryData extra the fields keep their base-class values. reportType
        // holds the vehicle ID and selectedName holds the speed unit as text.
        intent.getSerializableExtra("tripSummaryData")?.let {
            val tripData = it as TripSummaryItem
            reportType = tripData.vehicleId
            reportTitle = tripData.vehicleType
            headerTitle = tripData.vehicleNo
            selectedName = tripData.spedUnit.toString()
            // Part of the speed unit before the first "/", empty when there is none
            selectedId = if (selectedName.contains("/")) {
                Regex("/").split(selectedName, 0).dropLastWhile { it.isEmpty() }.toTypedArray()[0]
            } else {
                ""
            }
            // Missing extras default to epoch 0 for both ends of the range and to 1 for
            // datePosition.
            calendarFrom.timeInMillis = intent.getLongExtra("from", 0)
            calendarTo.timeInMillis = intent.getLongExtra("to", 0)
            datePosition = intent.getIntExtra("datePosition", 1)
        }
        observeData()
    }

    override fun getScreenTitle(): String {
        return getString(R.string.trip_detail_summary)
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
        return getString(R.string.master_no)
    }

    override fun loadReportData() {
        viewModel.loadTripDetail(
            reportType,
            calendarFrom,
            calendarTo,
            action
        )
        // hideProgressDialog at the top of handleResult closes this dialog for both success and
        // error results.
        showProgressDialog()
        tableAdapter?.clearItems()
        chartAdapter?.clearItems()
    }

    override fun getEventListenerName(): String {
        return EVENT_LISTENER_NAME
    }

    override fun getTableTitleItems(headers: List<Header>): ArrayList<TableTitleItem> {
        return TripData.getTitleItems(this, headers)
    }

    override fun createTableAdapter(
        fixTableLayout: FixTableLayout,
        titleItems: ArrayList<TableTitleItem>,
        bottomTextItems: ArrayList<TableTitleItem>,
        cornerText: String
    ): ReportTableAdapter<TripData> {
        return ReportTableAdapter(
            fixTableLayout,
            titleItems,
            bottomTextItems,
            cornerText
        )
    }

    override fun createChartAdapter(): TripListAdapter {
        return TripListAdapter(this)
    }

    override fun getReportId(): String {
        return REPORT_ID
    }

    override fun getReportMenuId(): String {
        return REPORT_MENU_ID
    }

    fun observeData() {
        viewModel.getTripDetailResult().observe(this) { result ->
            handleResult(this, result)
        }
    }

    private fun handleResult(activity: TripDetailActivity, it: Resource<*>) {
        activity.hideProgressDialog()
        when (it) {
            is Resource.Success -> {
                // Trips are numbered consecutively across all days starting at 1, and each one
                // gets its day's date. A first day with two trips and a second day with one trip
                // yield tripNo 1, 2 and 3. The TripData objects from the result are modified in
                // place, not copied.
                var position = 1
                val tripDataList = ArrayList<TripData>()
                for (item in (it.data as ArrayList<TripListItem>)) {
                    for (index in 0 until item.tripData.size) {
                        item.tripData[index].tripNo = position
                        item.tripData[index].tripDate = item.date
                        tripDataList.add(item.tripData[index])
                        position++
                    }
                }
                activity.tableAdapter?.replaceItems(tripDataList)
                chartAdapter?.replaceItems(tripDataList)
            }
            is Resource.Error -> {
                ErrorHandler.handleError(it, activity)
            }
        }
    }

    override fun onItemClick(data: TripData) {
        data?.let {
            // The map screen opens only when both startMillis and endMillis are positive. It
            // receives the trip itself, the vehicle fields, and the speed unit both whole and as
            // its part before the first slash. Without permission for the playback entry an alert
            // is shown instead.
            if (isPlaybackMenuEntry()) {
                if (data.startMillis > 0 && data.endMillis > 0) {
                    startActivity(
                        Intent(applicationContext, TripDetailMapActivity::class.java)
                            .putExtra("tripDetailData", data)
                            .putExtra("vehicleId", reportType)
                            .putExtra("vehicleNo", headerTitle)
                            .putExtra("vehicleType", reportTitle)
                            .putExtra("speedUnit", selectedName)
                            .putExtra("speedUnitFirst", selectedId)
                    )
                }
            } else {
                showPermissionAlert()
            }
        }
    }
}
