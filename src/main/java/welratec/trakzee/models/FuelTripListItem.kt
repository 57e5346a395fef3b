/*
 * Groups the fuel trips of one date, and each TripData becomes a report table row.
 * TripData.getTitleItems chooses the columns from the report headers and stores them in the
 * companion's alTitleItem, which every TripData shares. getTableRowData reads that list to pick
 * and order the row's cells. Titles must therefore be built before rows, and rebuilding them
 * changes every row's columns.
 */
package welratec.trakzee.models

import android.content.Context

import com.welratec.trakzeelocal.R

import app.tablemodel.TableRowProvider

import app.tableitem.TableRowCell
import app.tableitem.TableTitleItem

import java.io.Serializable

import com.google.gson.annotations.SerializedName

/**
 * The fuel trips of one day.
 */
class FuelTripListItem {
    @SerializedName("date")
    var date: String = ""

    @SerializedName("trip_data")
    var tripData: ArrayList<TripData> = arrayListOf()

    /**
     * One trip with its fuel use. tripNo and tripDate are not sent; the detail screen numbers the
     * trips and copies the day's date into each.
     */
    class TripData : Serializable, TableRowProvider {
        // Stays 0 until something sets it, and the trip number cell shows that value.
        var tripNo: Int = 0

        var tripDate: String = ""

        @SerializedName("driver_name")
        var driverName: String = ""

        @SerializedName("start_date")
        var startDate: String = ""

        @SerializedName("start_time")
        var startTime: String = ""

        @SerializedName("start_millis")
        var startMillis: Long = 0L

        @SerializedName("start_location")
        var startLocation: String = ""

        @SerializedName("end_date")
        var endDate: String = ""

        @SerializedName("end_time")
        var endTime: String = ""

        @SerializedName("end_millis")
        var endMillis: Long = 0L

        @SerializedName("end_location")
        var endLocation: String = ""

        @SerializedName("travel_distance")
        var travelDistance: Double = 0.0

        @SerializedName("distance_unit")
        var distanceUnit: String = ""

        @SerializedName("travel_duration")
        var travelDuration: String = ""

        @SerializedName("alerts")
        var alerts: Int = 0

        @SerializedName("fuel_usage")
        var fuelUsage: String = ""

        @SerializedName("fuel_cost")
        var fuelCost: String = ""

        // Builds the eleven cells keyed like their titles, then keeps only the keys in
        // alTitleItem, in that list's order. Date and time are joined by one space, and so are
        // distance and unit. A distance of 12.5 with unit "km" reads "12.5 km", and an empty unit
        // leaves a trailing space.
        override fun getTableRowData(): ArrayList<TableRowCell> {
            val cells = arrayListOf(
                TableRowCell(tripNo.toString(), key = TRIP_NO),
                TableRowCell("$startDate $startTime", key = START_TIME),
                TableRowCell(startLocation, key = START_LOCATION),
                TableRowCell("$endDate $endTime", key = END_TIME),
                TableRowCell(endLocation, key = END_LOCATION),
                TableRowCell("$travelDistance $distanceUnit", key = TRAVEL_DISTANCE),
                TableRowCell(travelDuration, key = TRAVEL_DURATION),
                TableRowCell(alerts.toString(), key = ALERTS),
                TableRowCell(fuelUsage, key = FUEL_USAGE),
                TableRowCell(fuelCost, key = FUEL_COST),
                TableRowCell(driverName, key = DRIVER_NAME)
            ).associateBy { it.key }
            // When no titles have been built yet, the row is empty.
            return ArrayList(alTitleItem.mapNotNull { cells[it.key] })
        }

        companion object {
            /**
             * Header names are matched against these keys. START_TIME and END_TIME label the
             * joined date and time cells, and TRAVEL_DISTANCE labels the cell that carries its
             * unit.
             */
            const val TRIP_NO = "trip_no"
            const val START_TIME = "start_time"
            const val START_LOCATION = "start_location"
            const val END_TIME = "end_time"
            const val END_LOCATION = "end_location"
            const val TRAVEL_DISTANCE = "travel_distance"
            const val TRAVEL_DURATION = "travel_duration"
            const val ALERTS = "alerts"
            const val FUEL_USAGE = "fuel_usage"
            const val FUEL_COST = "fuel_cost"
            const val DRIVER_NAME = "driver_name"

            /** The columns of the latest getTitleItems call; every row follows them. */
            private var alTitleItem: List<TableTitleItem> = emptyList()

            /**
             * The trip number column always comes first and fills the width; the others follow
             * the order of the header names, and names with no column here are skipped.
             */
            fun getTitleItems(context: Context, headers: List<Header>): ArrayList<TableTitleItem> {
                // The driver column comes last in this list, but it lands wherever its header name
                // falls, because only the order of the header names decides column order.
                val titles = listOf(
                    TableTitleItem(context.getString(R.string.master_no), key = TRIP_NO, isFillWidth = true),
                    TableTitleItem(context.getString(R.string.master_start_time), 160, key = START_TIME),
                    TableTitleItem(context.getString(R.string.master_start_location), 200, key = START_LOCATION),
                    TableTitleItem(context.getString(R.string.master_end_time), 160, key = END_TIME),
                    TableTitleItem(context.getString(R.string.master_end_location), 200, key = END_LOCATION),
                    TableTitleItem(context.getString(R.string.master_distance), 100, key = TRAVEL_DISTANCE),
                    TableTitleItem(context.getString(R.string.master_duration), 100, key = TRAVEL_DURATION),
                    TableTitleItem(context.getString(R.string.master_alerts), 80, key = ALERTS),
                    TableTitleItem(context.getString(R.string.master_fuel_usage), 100, key = FUEL_USAGE),
                    TableTitleItem(context.getString(R.string.master_fuel_cost), 100, key = FUEL_COST),
                    TableTitleItem(context.getString(R.string.master_driver), 140, key = DRIVER_NAME)
                ).associateBy { it.key }
                // For header names ["driver_name", "trip_no", "y"] the list is trip_no,
                // driver_name, trip_no, y. distinct keeps the first trip_no and mapNotNull drops
                // y, giving the number column and then the driver column.
                alTitleItem = (listOf(TRIP_NO) + headers.map { it.name }).distinct().mapNotNull { titles[it] }
                // The stored list is copied into a new ArrayList, so changing the returned list
                // leaves the row columns as they are.
                return ArrayList(alTitleItem)
            }
        }
    }
}
