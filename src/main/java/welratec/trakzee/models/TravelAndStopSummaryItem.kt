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
 * One vehicle's travel and stop totals over the chosen range; the detail screen gets it under
 * "travelSummaryData". Times are "HH:mm" text, speeds and distance come with their units.
 */
class TravelAndStopSummaryItem : Serializable, TableRowProvider {
    @SerializedName("vehicle_id")
    var vehicleID: Int = 0

    @SerializedName("vehicle_number")
    var vehicleNumber: String = ""

    @SerializedName("vehicle_type")
    var vehicleType: String = ""

    @SerializedName("driver_name")
    var driverName: String = ""

    @SerializedName("running_time")
    var runningtime: String = ""

    @SerializedName("stop_time")
    var stoptime: String = ""

    @SerializedName("idle_time")
    var ideltime: String = ""

    @SerializedName("inactive_time")
    var inactivetime: String = ""

    @SerializedName("running_distance")
    var runningdistance: Double = 0.0

    @SerializedName("distance_unit")
    var distanceUnit: String = ""

    @SerializedName("avg_speed")
    var avgspeed: String = ""

    @SerializedName("max_speed")
    var maxspeed: String = ""

    @SerializedName("speed_unit")
    var speedunit: String = ""

    // Cells are keyed like the columns; only the columns of alTitleItem are kept, in order.
    override fun getTableRowData(): ArrayList<TableRowCell> {
        val cells = listOf(
            TableRowCell(vehicleNumber, key = "vehicle_number"),
            TableRowCell(driverName, key = "driver_name"),
            TableRowCell("$runningdistance $distanceUnit", key = "running_distance"),
            TableRowCell(runningtime, key = "running_time"),
            TableRowCell(stoptime, key = "stop_time"),
            TableRowCell(ideltime, key = "idle_time"),
            TableRowCell(inactivetime, key = "inactive_time"),
            TableRowCell("$avgspeed $speedunit", key = "avg_speed"),
            TableRowCell("$maxspeed $speedunit", key = "max_speed")
        ).associateBy { it.key }
        return ArrayList(alTitleItem.mapNotNull { cells[it.key] })
    }

    companion object {
        /** The columns of the latest getTitleItems call, shared by every row. */
        var alTitleItem: ArrayList<TableTitleItem> = arrayListOf()

        /**
         * The object column always comes first and fills the width; the others follow the order
         * of the report headers whose name is a column key.
         */
        fun getTitleItems(context: Context, headers: List<Header>): ArrayList<TableTitleItem> {
            val titles = listOf(
                TableTitleItem(context.getString(R.string.master_object), key = "vehicle_number", isFillWidth = true),
                TableTitleItem(context.getString(R.string.master_driver), 140, key = "driver_name"),
                TableTitleItem(context.getString(R.string.master_distance), 100, Gravity.CENTER, key = "running_distance"),
                TableTitleItem(context.getString(R.string.master_running), 100, Gravity.CENTER, key = "running_time"),
                TableTitleItem(context.getString(R.string.master_stop_time), 100, Gravity.CENTER, key = "stop_time"),
                TableTitleItem(context.getString(R.string.master_idle), 100, Gravity.CENTER, key = "idle_time"),
                TableTitleItem(context.getString(R.string.master_inactive_time), 100, Gravity.CENTER, key = "inactive_time"),
                TableTitleItem(context.getString(R.string.avg_speed), 100, Gravity.CENTER, key = "avg_speed"),
                TableTitleItem(context.getString(R.string.master_speed), 100, Gravity.CENTER, key = "max_speed")
            )
            alTitleItem = arrayListOf(titles[0])
            headers.forEach { h -> titles.drop(1).find { it.key == h.name }?.let { alTitleItem.add(it) } }
            return alTitleItem
        }
    }
}
