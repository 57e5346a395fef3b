package welratec.trakzee.models

import android.content.Context
import android.view.Gravity

import com.welratec.trakzeelocal.R

import app.tablemodel.TableRowProvider

import app.tableitem.TableRowCell
import app.tableitem.TableTitleItem

import com.google.gson.annotations.SerializedName

/**
 * One vehicle port's RPM totals over the chosen range: a row of the RPM summary table.
 * Durations come from the server already formatted.
 */
class RPMSummaryItem : TableRowProvider {
    @SerializedName("vehicle_id")
    var vehicleId: Int = 0

    @SerializedName("vehicle")
    var vehicle: String = ""

    @SerializedName("port_no")
    var port: String = ""

    /** Running distance as a number in text, e.g. "12.5". */
    @SerializedName("running_km")
    var roundRunningDistance: String = "0"

    @SerializedName("running_duration")
    var running: String = ""

    @SerializedName("working_duration")
    var workingDuration: String = ""

    @SerializedName("stop_duration")
    var stop: String = ""

    // Cells are keyed like the columns; only the columns of alTitleItem are kept, in order.
    override fun getTableRowData(): ArrayList<TableRowCell> {
        val cells = listOf(
            TableRowCell(vehicle, key = "vehicle_information"),
            TableRowCell(port, key = "port_no"),
            TableRowCell(roundRunningDistance, key = "running_km"),
            TableRowCell(running, key = "running_duration"),
            TableRowCell(workingDuration, key = "working_duration"),
            TableRowCell(stop, key = "stop_duration")
        ).associateBy { it.key }
        return ArrayList(alTitleItem.mapNotNull { cells[it.key] })
    }

    companion object {
        /** The columns of the latest getTitleItems call, shared by every row and the exports. */
        var alTitleItem: ArrayList<TableTitleItem> = arrayListOf()

        @JvmName("alTitleItemOf") fun getAlTitleItem(): ArrayList<TableTitleItem> = alTitleItem

        /**
         * The object column always comes first and fills the width; the others follow the order
         * of the report headers whose name is a column key.
         */
        fun getTitleItems(context: Context, headers: List<Header>): ArrayList<TableTitleItem> {
            val titles = listOf(
                TableTitleItem(context.getString(R.string.master_object), key = "vehicle_information", isFillWidth = true),
                TableTitleItem(context.getString(R.string.master_port), 80, Gravity.CENTER, key = "port_no"),
                TableTitleItem(context.getString(R.string.master_distance), 100, Gravity.CENTER, key = "running_km"),
                TableTitleItem(context.getString(R.string.master_running), 120, Gravity.CENTER, key = "running_duration"),
                TableTitleItem(context.getString(R.string.master_working_duration), 120, Gravity.CENTER, key = "working_duration"),
                TableTitleItem(context.getString(R.string.master_stop_time), 120, Gravity.CENTER, key = "stop_duration")
            )
            alTitleItem = arrayListOf(titles[0])
            headers.forEach { h -> titles.drop(1).find { it.key == h.name }?.let { alTitleItem.add(it) } }
            return alTitleItem
        }
    }
}
