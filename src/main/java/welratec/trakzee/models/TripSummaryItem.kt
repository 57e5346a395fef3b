/*
 * Gson fills each vehicle's trip totals from JSON, and each item renders as a table row through
 * the single ReportColumns held in the companion object. getTitleItems hands that shared object
 * the report headers and the column titles. getTableRowData hands it key-value pairs whose keys
 * match those title keys. Because both go through the same instance, the header and all rows are
 * built against one column set.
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
 * One vehicle's trips over the chosen range; the detail screen gets it under "tripSummaryData".
 * spedUnit is the speed unit, e.g. "km/h".
 */
class TripSummaryItem : Serializable, TableRowProvider {
    @SerializedName("vehicle_id")
    var vehicleId: Int = 0

    @SerializedName("vehicle_no")
    var vehicleNo: String = ""

    @SerializedName("vehicle_type")
    var vehicleType: String = ""

    @SerializedName("driver_name")
    var driverName: String = ""

    @SerializedName("total_trips")
    var totalTrips: Int = 0

    @SerializedName("distance")
    var distance: Double = 0.0

    @SerializedName("distance_unit")
    var distanceUnit: String = ""

    @SerializedName("duration")
    var duration: String = ""

    @SerializedName("alerts")
    var alerts: Int = 0

    @SerializedName("avg")
    var avg: String = ""

    @SerializedName("max")
    var max: String = ""

    @SerializedName("speed_unit")
    var spedUnit: String = ""

    /**
     * Values of mixed types go in: totalTrips and alerts stay Int, the rest are text. Distance
     * 12.5 with unit "km" becomes "12.5 km", and avg "40" with "km/h" becomes "40 km/h"; vehicleId
     * and vehicleType get no cell.
     */
    override fun getTableRowData() = columns.cells(
        "vehicle_no" to vehicleNo, "driver_name" to driverName, "total_trips" to totalTrips,
        "distance" to "$distance $distanceUnit", "duration" to duration, "alerts" to alerts, "avg" to "$avg $spedUnit",
        "max" to "$max $spedUnit"
    )

    companion object {
        private val columns = ReportColumns()

        // The spread operator passes the titles array as varargs, in the order that titles
        // declares them.
        fun getTitleItems(context: Context, headers: List<Header>) = columns.titles(headers, *titles(context))

        /** The columns of a vehicle's trips, which the fuel trip summary shows too. */
        fun titles(context: Context) = arrayOf(
            TableTitleItem(context.getString(R.string.master_object), key = "vehicle_no", isFillWidth = true),
            TableTitleItem(context.getString(R.string.master_driver), 140, key = "driver_name"),
            TableTitleItem(context.getString(R.string.trips), 80, Gravity.CENTER, key = "total_trips"),
            TableTitleItem(context.getString(R.string.master_distance), 100, Gravity.CENTER, key = "distance"),
            TableTitleItem(context.getString(R.string.master_duration), 100, Gravity.CENTER, key = "duration"),
            TableTitleItem(context.getString(R.string.master_alerts), 80, Gravity.CENTER, key = "alerts"),
            TableTitleItem(context.getString(R.string.lbl_avg_speed), 100, Gravity.CENTER, key = "avg"),
            TableTitleItem(context.getString(R.string.lbl_max_speed), 100, Gravity.CENTER, key = "max")
        )
    }
}
