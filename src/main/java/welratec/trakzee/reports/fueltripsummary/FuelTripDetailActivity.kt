/*
 * Shows the trip-by-trip detail of one vehicle's fuel trip report as a table and a chart, built on
 * the shared report detail screen. readIntentExtras takes the vehicle, the speed unit and the date
 * range from the launching intent, then subscribes to the view model's trip list. loadData asks
 * the view model for the detail and empties both adapters. Each successful result is flattened
 * into one numbered list that fills both adapters. Tapping a row with valid start and end times
 * opens that trip on a map, passing along the vehicle fields read earlier.
 */
package welratec.trakzee.reports.fueltripsummary

import android.content.Intent
import app.table.ReportTableAdapter
import app.reports.BaseReportDetailActivity
import com.welratec.report.overview.FixTableLayout
import com.welratec.trakzeelocal.R
import app.tableitem.TableTitleItem
import app.errors.ErrorHandler
import welratec.trakzee.models.FuelTripListItem.TripData
import welratec.trakzee.models.FuelTripSummaryItem
import welratec.trakzee.models.Header
import app.adapters.FuelTripDetailsAdapter
import app.map.Resource

class FuelTripDetailActivity : BaseReportDetailActivity<TripData>() {

    override fun getScreenName(): String = "fuel_trip_detail"

    override fun getReportId(): String = "3288"

    override fun getReportName(): String = headerTitle

    override fun getTabName(): String = "Detail"

    override fun getParentReportId(): String = "3287"

    override fun getSummaryTitle(): String = getString(R.string.fuel_trip_detail_summary)

    override fun getCornerTitle(): String = getString(R.string.master_no)

    override fun createChartAdapter() = FuelTripDetailsAdapter(this)

    override fun getTitleItems(headers: List<Header>): ArrayList<TableTitleItem> =
        TripData.getTitleItems(this, headers)

    override fun createTableAdapter(
        fixTableLayout: FixTableLayout,
        titleItems: ArrayList<TableTitleItem>,
        bottomTextItems: ArrayList<TableTitleItem>,
        cornerText: String,
    ): ReportTableAdapter<TripData> =
        ReportTableAdapter(fixTableLayout, titleItems, bottomTextItems, cornerText)

    override fun readIntentExtras() {
        intent.getSerializableExtra("fuelTripSummaryData")?.let {
            val item = it as FuelTripSummaryItem
            reportType = item.vehicleId
            reportTitle = item.vehicleType
            headerTitle = item.vehicleNo
            selectedName = item.spedUnit.toString()
            // First part of a unit such as "km/h"
            selectedId = if (selectedName.contains("/")) {
                // Trailing empty parts are dropped, so "km/h" gives "km", "km/" gives "km" and
                // "/h" gives an empty string; without a slash the value is empty.
                selectedName.split("/".toRegex()).dropLastWhile { part -> part.isEmpty() }.toTypedArray()[0]
            } else ""

            // Missing extras leave both calendars at epoch zero; a missing position defaults to 1.
            fromCalendar.timeInMillis = intent.getLongExtra("from", 0L)
            toCalendar.timeInMillis = intent.getLongExtra("to", 0L)
            datePosition = intent.getIntExtra("datePosition", 1)
        }

        // Runs even when the summary extra is absent, so the observer is always registered.
        observeTripData()
    }
    fun observeTripData() {

        viewModel.fuelTripList.observe(this) { result ->
            hideProgress()

            when (result) {

                is Resource.Success -> {

                    val tableList = arrayListOf<TripData>()
                    // The counter spans all dates, so two dates with 2 and 3 trips number their
                    // rows 1 through 5; each trip also takes its parent item's date, which changes
                    // the trip objects themselves.
                    var counter = 1

                    result.data.forEach { listItem ->
                        listItem.tripData.forEach { trip ->

                            trip.apply {
                                tripNo = counter++
                                tripDate = listItem.date
                            }

                            tableList.add(trip)
                        }
                    }

                    tableAdapter?.setItems(tableList)
                    chartAdapter?.replaceItems(tableList)
                }

                is Resource.Error -> {
                    ErrorHandler.handle(result, this)
                }

                else -> {}
            }
        }
    }

    override fun getToolbarTitle(): String = headerTitle

    override fun onItemClick(data: TripData) {
        data?.let {
            if (isConnected) {

                // Trips lacking a positive start or end time are ignored without any message.
                if (it.startMillis > 0 && it.endMillis > 0) {

                    startActivity(
                        Intent(applicationContext, FuelTripDetailMapActivity::class.java)
                            .putExtra("fuelTripDetailData", it)
                            .putExtra("vehicleId", reportType)
                            .putExtra("vehicleNo", headerTitle)
                            .putExtra("vehicleType", reportTitle)
                            .putExtra("speedUnit", selectedName)
                            .putExtra("speedUnitFirst", selectedId)
                    )
                }
            } else {
                showNoInternet()
            }
        }
    }

    override fun onBackPressed() {
        finish()
    }

    override fun loadData() {
        viewModel.loadFuelTripDetail(reportType, fromCalendar, toCalendar, action)

        // The adapters are emptied after the request is made; new rows arrive through the observer
        // set up in observeTripData.
        resetState()
        tableAdapter?.clearItems()
        chartAdapter?.clearItems()
    }
}
