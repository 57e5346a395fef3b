/*
 * Turns one fuel usage trip into a row of a table with a fixed set of columns. getTitleItems
 * always returns the same twelve titles, whatever the report sends, and getTableRowData always
 * returns twelve cells. The two lists are paired by position and by key. Unlike the header-driven
 * rows, nothing is stored between calls, so the two methods can be called in any order.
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
 * One fuel usage trip of a vehicle. Fuel amounts, distance and mileage are numbers so the table
 * sorts them by value.
 */
class FuelUsageDetailItem : Serializable, TableRowProvider {
    /**
     * Shown as sent in the start time cell, with no formatting applied here.
     */
    @SerializedName("start_time")
    var startTime: String = ""

    @SerializedName("start_millis")
    var startMillis: Long = 0L

    @SerializedName("start_location")
    var startLocation: String = ""

    /**
     * Fuel, distance and mileage values reach their cells through toString, so a start fuel of
     * 45.0 shows as "45.0".
     */
    @SerializedName("start_fuel")
    var startFuel: Double = 0.0

    @SerializedName("reach_time")
    var reachTime: String = ""

    @SerializedName("reach_millis")
    var reachMillis: Long = 0L

    @SerializedName("reach_location")
    var reachLocation: String = ""

    /**
     * Taken as sent; fuelUsed is its own field and is not worked out here from start and ending
     * fuel.
     */
    @SerializedName("ending_fuel")
    var endingFuel: Double = 0.0

    @SerializedName("distance")
    var distance: Double = 0.0

    @SerializedName("idle")
    var idle: String = ""

    @SerializedName("fuel_used")
    var fuelUsed: Double = 0.0

    /**
     * Shown as sent; mileage is not computed here from distance and fuelUsed.
     */
    @SerializedName("fuel_mileage")
    var fuelMileage: Double = 0.0

    @SerializedName("fuel_hour")
    var fuelHour: String = ""

    @SerializedName("show_path")
    var isShowPath: Boolean = false

    /**
     * One cell per title of getTitleItems, in the same order. The last one is the path column,
     * whose icon the table adapter draws.
     */
    override fun getTableRowData(): ArrayList<TableRowCell> = arrayListOf(
        TableRowCell(startTime, key = START_TIME),
        TableRowCell(startLocation, key = START_LOCATION),
        TableRowCell(startFuel.toString(), key = START_FUEL),
        TableRowCell(reachTime, key = REACH_TIME),
        TableRowCell(reachLocation, key = REACH_LOCATION),
        TableRowCell(endingFuel.toString(), key = ENDING_FUEL),
        TableRowCell(distance.toString(), key = DISTANCE),
        TableRowCell(idle, key = IDLE),
        TableRowCell(fuelUsed.toString(), key = FUEL_USED),
        TableRowCell(fuelMileage.toString(), key = FUEL_MILEAGE),
        TableRowCell(fuelHour, key = FUEL_HOUR),
        TableRowCell("", key = SHOW_PATH)
    )

    /**
     * Each key appears once among the titles and once among the cells. A column that is added,
     * removed or moved must therefore change both lists, or titles and cells will fall out of
     * step.
     */
    companion object {
        const val START_TIME = "start_time"
        const val START_LOCATION = "start_location"
        const val START_FUEL = "start_fuel"
        const val REACH_TIME = "reach_time"
        const val REACH_LOCATION = "reach_location"
        const val ENDING_FUEL = "ending_fuel"
        const val DISTANCE = "distance"
        const val IDLE = "idle"
        const val FUEL_USED = "fuel_used"
        const val FUEL_MILEAGE = "fuel_mileage"
        const val FUEL_HOUR = "fuel_hour"
        // The path cell's text is always empty; its key is what ties it to the map title column.
        const val SHOW_PATH = "show_path"

        /** The column order here must match the cell order in getTableRowData. */
        fun getTitleItems(context: Context): ArrayList<TableTitleItem> = arrayListOf(
            TableTitleItem(context.getString(R.string.master_start_time), 160, key = START_TIME),
            TableTitleItem(context.getString(R.string.master_start_location), 200, key = START_LOCATION),
            TableTitleItem(context.getString(R.string.master_start_fuel), 100, key = START_FUEL),
            TableTitleItem(context.getString(R.string.master_reach_time), 160, key = REACH_TIME),
            TableTitleItem(context.getString(R.string.master_reach_location), 200, key = REACH_LOCATION),
            TableTitleItem(context.getString(R.string.master_ending_fuel), 100, key = ENDING_FUEL),
            TableTitleItem(context.getString(R.string.master_distance), 100, key = DISTANCE),
            TableTitleItem(context.getString(R.string.master_idle), 100, key = IDLE),
            TableTitleItem(context.getString(R.string.master_fuel_used), 100, key = FUEL_USED),
            TableTitleItem(context.getString(R.string.master_fuel_mileage), 100, key = FUEL_MILEAGE),
            TableTitleItem(context.getString(R.string.master_fuel_hour), 100, key = FUEL_HOUR),
            TableTitleItem(context.getString(R.string.master_map), 80, align = Gravity.CENTER, key = SHOW_PATH)
        )
    }
}
