/*
 * Gson model of one vehicle's AC-misuse totals that also feeds a report table. The row cells and
 * the column titles both go by key to one shared ReportColumns instance.
 */
package welratec.trakzee.models

import android.content.Context
import android.view.Gravity
import app.tableitem.ReportColumns
import app.tableitem.TableTitleItem
import app.tablemodel.TableRowProvider
import com.welratec.trakzeelocal.R
import java.io.Serializable

import com.google.gson.annotations.SerializedName

/**
 * One vehicle's AC-misuse totals; handed to the detail screen under "AcMisusedSummaryData".
 */
class AcMisusedSummaryItem : Serializable, TableRowProvider {
    @SerializedName("vehicle_id")
    var vehicleId: Int = 0

    @SerializedName("vehicle_no")
    var vehicleNo: String = ""

    @SerializedName("imei_no")
    var imeiNo: String = ""

    @SerializedName("driver")
    var driver: String = ""

    @SerializedName("no_of_times")
    var noOfTimes: Int = 0

    @SerializedName("total_duration")
    var totalDuration: String = ""

    @SerializedName("avg_duration")
    var avgDuration: String = ""

    @SerializedName("lng_duration")
    var lngDuration: String = ""

    /**
     * Each pair's key is the same string as a title key in getTitleItems, and the count goes in as
     * an Int.
     */
    override fun getTableRowData() = columns.cells(
        "vehicle_no" to vehicleNo, "driver" to driver, "no_of_times" to noOfTimes, "total_duration" to totalDuration
    )

    companion object {
        // One instance for the whole class, so every row and the titles go through the same
        // object.
        private val columns = ReportColumns()

        // Only the first column fills the width, and the others get fixed widths.
        fun getTitleItems(context: Context, headers: List<Header>) = columns.titles(
            headers,
            TableTitleItem(context.getString(R.string.master_object), key = "vehicle_no", isFillWidth = true),
            TableTitleItem(context.getString(R.string.master_driver), 140, key = "driver"),
            TableTitleItem(context.getString(R.string.times_report), 80, Gravity.CENTER, key = "no_of_times"),
            TableTitleItem(context.getString(R.string.master_duration), 100, Gravity.CENTER, key = "total_duration")
        )
    }
}
