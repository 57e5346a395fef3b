/*
 * Gson builds a day's trips from JSON by the @SerializedName keys, and each TripData then serves
 * as a row of a configurable table. Call order matters: getTitleItems replaces the shared
 * companion list alTitleItem, and getTableRowData emits cells only for the keys in that list, in
 * its order. Until getTitleItems has run, the list is empty and every row yields no cells. Rows
 * read alTitleItem on each call, so a later getTitleItems call also changes rows that were built
 * earlier.
 */
package welratec.trakzee.models

import android.content.Context
import android.view.Gravity

import com.welratec.trakzeelocal.R

import app.tablemodel.TableRowProvider

import app.tableitem.TableRowCell
import app.tableitem.TableTitleItem

import java.io.Serializable

import com.google.gson.annotations.SerializedName

/**
 * The trips of one day of a vehicle.
 */
class TripListItem {
    @SerializedName("date")
    var date: String = ""

    @SerializedName("trip_data")
    var tripData: ArrayList<TripData> = arrayListOf()

    /**
     * One trip: a card, a table row and the trip map's "tripDetailData". tripNo and tripDate are
     * set by the detail screen, numbering trips across days.
     */
    class TripData : Serializable, TableRowProvider {
        // Has no @SerializedName, so Gson fills it only from a JSON key spelled tripNo; otherwise
        // it stays 0 and the trip_no cell shows "0".
        var tripNo: Int = 0

        var tripDate: String = ""

        @SerializedName("driver_name")
        var driverName: String = ""

        @SerializedName("start_date")
        var startDate: String = ""

        @SerializedName("start_time")
        var startTime: String = ""

        @SerializedName("start_location")
        var startLocation: String = ""

        @SerializedName("end_date")
        var endDate: String = ""

        @SerializedName("end_time")
        var endTime: String = ""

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

        /** Epoch milliseconds. */
        @SerializedName("start_millis")
        var startMillis: Long = 0

        @SerializedName("end_millis")
        var endMillis: Long = 0

        // Has no JSON key of its own and no table cell; since TripData is Serializable, its value
        // travels with the trip wherever the object is serialized.
        var isExpand: Boolean = false

        // Cells are keyed like the columns; only the columns of alTitleItem are kept, in order.
        override fun getTableRowData(): ArrayList<TableRowCell> {
            // associateBy maps each key to its cell; travelDistance prints as a Double, so 12.0
            // with unit "km" becomes "12.0 km", and an empty startDate leaves a leading space, as
            // in " 10:30".
            val cells = listOf(
                TableRowCell(tripNo.toString(), key = "trip_no"),
                TableRowCell(driverName, key = "driver_name"),
                TableRowCell("$startDate $startTime", key = "start_time"),
                TableRowCell(startLocation, key = "start_location"),
                TableRowCell("$endDate $endTime", key = "end_time"),
                TableRowCell(endLocation, key = "end_location"),
                TableRowCell("$travelDistance $distanceUnit", key = "travel_distance"),
                TableRowCell(travelDuration, key = "travel_duration"),
                TableRowCell(alerts.toString(), key = "alerts")
            ).associateBy { it.key }
            // Columns whose key has no cell here are skipped, so the row can come out shorter than
            // the header; an empty alTitleItem gives an empty row.
            return ArrayList(alTitleItem.mapNotNull { cells[it.key] })
        }

        companion object {
            /** The columns of the latest getTitleItems call, shared by every row. */
            var alTitleItem: ArrayList<TableTitleItem> = arrayListOf()

            /**
             * The trip number column always comes first; the others follow the order of the
             * report headers whose name is a column key.
             */
            fun getTitleItems(context: Context, headers: List<Header>): ArrayList<TableTitleItem> {
                val titles = listOf(
                    TableTitleItem(context.getString(R.string.trip), 80, Gravity.CENTER, key = "trip_no"),
                    TableTitleItem(context.getString(R.string.master_driver), 140, key = "driver_name"),
                    TableTitleItem(context.getString(R.string.master_start_time), 160, Gravity.CENTER, key = "start_time"),
                    TableTitleItem(context.getString(R.string.master_start_location), 200, key = "start_location"),
                    TableTitleItem(context.getString(R.string.master_end_time), 160, Gravity.CENTER, key = "end_time"),
                    TableTitleItem(context.getString(R.string.master_end_location), 200, key = "end_location"),
                    TableTitleItem(context.getString(R.string.master_distance), 100, Gravity.CENTER, key = "travel_distance"),
                    TableTitleItem(context.getString(R.string.master_duration), 100, Gravity.CENTER, key = "travel_duration"),
                    TableTitleItem(context.getString(R.string.master_alerts), 80, Gravity.CENTER, key = "alerts")
                )
                // Starts a new list with trip_no, whatever the headers contain.
                alTitleItem = arrayListOf(titles[0])
                // drop(1) keeps a trip_no header from adding that column twice; unknown names are
                // skipped, and a name repeated in headers adds its column again. Example: headers
                // alerts, driver_name, foo give trip_no, alerts, driver_name.
                headers.forEach { h -> titles.drop(1).find { it.key == h.name }?.let { alTitleItem.add(it) } }
                // Returns the same list that is stored in alTitleItem, so changing the result
                // changes the columns that every row uses.
                return alTitleItem
            }
        }
    }
}
