/*
 * Shows one vehicle's fuel trip totals as a report table row through a ReportColumns instance
 * shared by all items of this class. getTitleItems hands that instance the report headers, the
 * trip summary titles from TripSummaryItem, and fuel usage and fuel cost titles. getTableRowData
 * hands it this item's values, each paired with a column key.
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
 * Fuel trip totals of one vehicle. spedUnit is the speed unit, e.g. "km/h"; the detail screen
 * takes the distance unit from the part before the "/".
 */
class FuelTripSummaryItem : Serializable, TableRowProvider {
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
    var avg: Double = 0.0

    @SerializedName("max")
    var max: Double = 0.0

    @SerializedName("speed_unit")
    var spedUnit: String = ""

    @SerializedName("fuel_usage")
    var fuelUsage: String = ""

    @SerializedName("fuel_cost")
    var fuelCost: String = ""

    /**
     * Distance goes in as a single text value, so 12.5 and "km" become "12.5 km". The trip count
     * goes in as an Int.
     */
    override fun getTableRowData() = columns.cells(
        "vehicle_no" to vehicleNo, "driver_name" to driverName, "total_trips" to totalTrips,
        "distance" to "$distance $distanceUnit", "duration" to duration, "fuel_usage" to fuelUsage, "fuel_cost" to fuelCost
    )

    companion object {
        private val columns = ReportColumns()

        // The spread operator passes each title of the TripSummaryItem array as its own argument,
        // ahead of the two fuel titles.
        fun getTitleItems(context: Context, headers: List<Header>) = columns.titles(
            headers,
            *TripSummaryItem.titles(context),
            TableTitleItem(context.getString(R.string.master_fuel_usage), 100, Gravity.CENTER, key = "fuel_usage"),
            TableTitleItem(context.getString(R.string.master_fuel_cost), 100, Gravity.CENTER, key = "fuel_cost")
        )
    }
}
