package welratec.trakzee.models

import android.content.Context
import android.view.Gravity

import com.welratec.trakzeelocal.R

import app.tablemodel.TableRowProvider

import app.tableitem.TableRowCell
import app.tableitem.TableTitleItem

import com.google.gson.annotations.SerializedName

/**
 * One reading of an analog port: a card and a table row.
 */
class AnalogDataDetailItem : TableRowProvider {
    @SerializedName("ai_port_no")
    var aiPortNo: String = ""

    @SerializedName("data_time")
    var dataTime: String = ""

    @SerializedName("speed")
    var speed: String = ""

    @SerializedName("speed_unit")
    var speedUnit: String = ""

    @SerializedName("distance")
    var distance: String = ""

    @SerializedName("distance_unit")
    var distanceUnit: String = ""

    /** "On" or "Off". */
    @SerializedName("ign")
    var ign: String = ""

    @SerializedName("current_val")
    var currentVal: String = ""

    // Cells are keyed by the JSON key they show; only the columns of alTitleItem are kept, in order.
    override fun getTableRowData(): ArrayList<TableRowCell> {
        val cells = listOf(
            TableRowCell(dataTime, key = "data_time"),
            TableRowCell("$speed $speedUnit", key = "speed"),
            TableRowCell("$distance $distanceUnit", key = "distance"),
            TableRowCell(ign, key = "ign"),
            TableRowCell(currentVal, key = "current_val")
        ).associateBy { it.key }
        return ArrayList(alTitleItem.mapNotNull { cells[it.key] })
    }

    companion object {
        /** The columns of the latest getTitleItems call, shared by every row. */
        var alTitleItem: ArrayList<TableTitleItem> = arrayListOf()

        /**
         * The time column always comes first; the others follow the order of the report headers
         * whose name is a column key.
         */
        fun getTitleItems(context: Context, headers: List<Header>): ArrayList<TableTitleItem> {
            val titles = listOf(
                TableTitleItem(context.getString(R.string.master_date_time), align = Gravity.CENTER, key = "data_time", isFillWidth = true),
                TableTitleItem(context.getString(R.string.master_speed), 100, Gravity.CENTER, key = "speed"),
                TableTitleItem(context.getString(R.string.master_distance), 100, Gravity.CENTER, key = "distance"),
                TableTitleItem(context.getString(R.string.master_ignition), 100, Gravity.CENTER, key = "ign"),
                TableTitleItem(context.getString(R.string.master_current_value), 120, Gravity.CENTER, key = "current_val")
            )
            alTitleItem = arrayListOf(titles[0])
            headers.forEach { h -> titles.drop(1).find { it.key == h.name }?.let { alTitleItem.add(it) } }
            return alTitleItem
        }
    }
}
