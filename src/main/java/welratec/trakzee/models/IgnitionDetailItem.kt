/*
 * Holds one ignition-on period parsed by Gson and renders it as a table row in the column order
 * set by getTitleItems. The companion's column list is shared by every instance and is read again
 * on each getTableRowData call, so titles must be built before rows, and rows are empty until
 * then. Cells are matched to columns by key, so the order of the server's headers fixes both the
 * header line and each row.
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
 * One ignition-on period of a vehicle, from startMillis to reachMillis.
 */
class IgnitionDetailItem : Serializable, TableRowProvider {
    @SerializedName("vehicle_no")
    var vehicleNo: String = ""

    @SerializedName("start_time")
    var startTime: String = ""

    /**
     * startMillis and reachMillis get no cells; the table shows only the text startTime and
     * endTime.
     */
    @SerializedName("start_millis")
    var startMillis: Long = 0L

    @SerializedName("start_location")
    var startLocation: String = ""

    @SerializedName("end_time")
    var endTime: String = ""

    @SerializedName("reach_millis")
    var reachMillis: Long = 0L

    @SerializedName("end_location")
    var endLocation: String = ""

    @SerializedName("running")
    var running: String = ""

    @SerializedName("idle")
    var idle: String = ""

    var isExpand: Boolean = false

    override fun getTableRowData(): ArrayList<TableRowCell> {
        // There are seven cells, one for each title key below. Keeping the two key sets equal
        // keeps each row as long as the header line.
        val cells = arrayListOf(
            TableRowCell(vehicleNo, key = OBJECT),
            TableRowCell(startTime, key = START_TIME),
            TableRowCell(startLocation, key = START_LOCATION),
            TableRowCell(endTime, key = END_TIME),
            TableRowCell(endLocation, key = END_LOCATION),
            TableRowCell(running, key = RUNNING),
            TableRowCell(idle, key = IDLE)
        ).associateBy { it.key }
        return ArrayList(alTitleItem.mapNotNull { cells[it.key] })
    }

    companion object {
        /**
         * The object column uses the key "vehicle_no", so a server header named vehicle_no matches
         * it and is folded into the fixed first column by distinct.
         */
        const val OBJECT = "vehicle_no"
        const val START_TIME = "start_time"
        const val START_LOCATION = "start_location"
        const val END_TIME = "end_time"
        const val END_LOCATION = "end_location"
        const val RUNNING = "running"
        const val IDLE = "idle"

        /** The columns of the latest getTitleItems call; every row follows them. */
        private var alTitleItem: List<TableTitleItem> = emptyList()

        /**
         * The object column (under the corner text) always comes first and fills the width; the
         * others follow the order of the header names, and names with no column here are skipped.
         */
        fun getTitleItems(context: Context, headers: List<Header>): ArrayList<TableTitleItem> {
            val titles = listOf(
                TableTitleItem(context.getString(R.string.master_object), key = OBJECT, isFillWidth = true),
                TableTitleItem(context.getString(R.string.master_start_time), 160, key = START_TIME),
                TableTitleItem(context.getString(R.string.master_start_location), 200, key = START_LOCATION),
                TableTitleItem(context.getString(R.string.master_end_time), 160, key = END_TIME),
                TableTitleItem(context.getString(R.string.master_end_location), 200, key = END_LOCATION),
                TableTitleItem(context.getString(R.string.master_running), 100, key = RUNNING),
                TableTitleItem(context.getString(R.string.master_idle), 100, key = IDLE)
            ).associateBy { it.key }
            // Example: names idle, running, start_time give vehicle_no, idle, running, start_time,
            // so a row reads vehicleNo, idle, running, startTime. A name with no title, such as
            // unknown, is dropped.
            alTitleItem = (listOf(OBJECT) + headers.map { it.name }).distinct().mapNotNull { titles[it] }
            return ArrayList(alTitleItem)
        }
    }
}
