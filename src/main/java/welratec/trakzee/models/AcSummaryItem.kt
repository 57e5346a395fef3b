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
 * One vehicle's AC on/off totals: a card, a table row and the detail screen's "acSummaryData".
 * Values come from the server already formatted, units apart.
 */
class AcSummaryItem : Serializable, TableRowProvider {
    @SerializedName("vehicle_id")
    var vehicleId: Int = 0

    @SerializedName("vehicle_no")
    var vehicleNo: String = ""

    @SerializedName("driver")
    var driver: String = ""

    @SerializedName("on_duration")
    var onDuration: String = ""

    @SerializedName("off_duration")
    var offDuration: String = ""

    @SerializedName("on_times")
    var onTimes: String = ""

    @SerializedName("off_times")
    var offTimes: String = ""

    @SerializedName("on_distance")
    var onDistance: String = ""

    @SerializedName("off_distance")
    var offDistance: String = ""

    @SerializedName("distance_unit")
    var distanceUnit: String = ""

    @SerializedName("running")
    var running: String = ""

    @SerializedName("idle")
    var idle: String = ""

    // Cells are keyed by the JSON key they show; only the columns of alTitleItem are kept, in order.
    override fun getTableRowData(): ArrayList<TableRowCell> {
        val cells = listOf(
            TableRowCell(vehicleNo, key = "vehicle_no"),
            TableRowCell(driver, key = "driver"),
            TableRowCell(onDuration, key = "on_duration"),
            TableRowCell(offDuration, key = "off_duration"),
            TableRowCell(onTimes, key = "on_times"),
            TableRowCell(offTimes, key = "off_times"),
            TableRowCell("$onDistance $distanceUnit", key = "on_distance"),
            TableRowCell("$offDistance $distanceUnit", key = "off_distance"),
            TableRowCell(running, key = "running"),
            TableRowCell(idle, key = "idle")
        ).associateBy { it.key }
        return ArrayList(alTitleItem.mapNotNull { cells[it.key] })
    }

    companion object {
        /** The columns of the latest getTitleItems call, shared by every row. */
        var alTitleItem: ArrayList<TableTitleItem> = arrayListOf()

        /**
         * The object column always comes first; the others follow the order of the report headers
         * whose name is a column key.
         */
        fun getTitleItems(context: Context, headers: List<Header>): ArrayList<TableTitleItem> {
            val titles = listOf(
                TableTitleItem(context.getString(R.string.master_object), key = "vehicle_no", isFillWidth = true),
                TableTitleItem(context.getString(R.string.master_driver), 140, key = "driver"),
                TableTitleItem(context.getString(R.string.master_ac_on_duration), 120, Gravity.CENTER, key = "on_duration"),
                TableTitleItem(context.getString(R.string.master_ac_off_duration), 120, Gravity.CENTER, key = "off_duration"),
                TableTitleItem(context.getString(R.string.master_ac_on_times), 100, Gravity.CENTER, key = "on_times"),
                TableTitleItem(context.getString(R.string.master_ac_off_times), 100, Gravity.CENTER, key = "off_times"),
                TableTitleItem(context.getString(R.string.master_ac_on_distance), 120, Gravity.CENTER, key = "on_distance"),
                TableTitleItem(context.getString(R.string.master_ac_off_distance), 120, Gravity.CENTER, key = "off_distance"),
                TableTitleItem(context.getString(R.string.master_running), 100, Gravity.CENTER, key = "running"),
                TableTitleItem(context.getString(R.string.master_idle), 100, Gravity.CENTER, key = "idle")
            )
            alTitleItem = arrayListOf(titles[0])
            headers.forEach { h -> titles.drop(1).find { it.key == h.name }?.let { alTitleItem.add(it) } }
            return alTitleItem
        }
    }
}
