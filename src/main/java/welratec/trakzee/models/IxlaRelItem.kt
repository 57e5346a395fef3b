/*
 * Holds one vehicle's ignition summary parsed by Gson and produces its table row in the column
 * order last set by getTitleItems. That order lives in companion state shared by all instances and
 * is read on every getTableRowData call, so the title call must come first, and rows are empty
 * before it. Each cell is found by key rather than by position, so the server's header order
 * decides the layout.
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
 * Ignition summary of one vehicle: on/off times and durations, running and idle hours.
 */
class IxlaRelItem : Serializable, TableRowProvider {
    @SerializedName("vehicle_id")
    var vehicleId: Int = 0

    @SerializedName("vehicle_no")
    var vehicleNo: String = ""

    @SerializedName("driver")
    var driver: String = ""

    @SerializedName("on_times")
    var onTimes: Int = 0

    @SerializedName("on_duration")
    var onDuration: String = ""

    @SerializedName("off_times")
    var offTimes: Int = 0

    @SerializedName("off_duration")
    var offDuration: String = ""

    @SerializedName("running")
    var running: String = ""

    @SerializedName("idle")
    var idle: String = ""

    override fun getTableRowData(): ArrayList<TableRowCell> {
        // The two counts are turned into text here, for example onTimes 3 becomes "3"; the other
        // cells are already strings.
        val cells = arrayListOf(
            TableRowCell(vehicleNo, key = VEHICLE_NO),
            TableRowCell(onTimes.toString(), key = ON_TIMES),
            TableRowCell(onDuration, key = ON_DURATION),
            TableRowCell(offTimes.toString(), key = OFF_TIMES),
            TableRowCell(offDuration, key = OFF_DURATION),
            TableRowCell(running, key = RUNNING),
            TableRowCell(idle, key = IDLE),
            TableRowCell(driver, key = DRIVER)
        ).associateBy { it.key }
        // Titles and cells share the same eight keys, so every column finds its cell and the row
        // matches the header line cell for cell. A title key without a cell would shift later
        // values under the wrong headings.
        return ArrayList(alTitleItem.mapNotNull { cells[it.key] })
    }

    companion object {
        const val VEHICLE_NO = "vehicle_no"
        const val ON_TIMES = "on_times"
        const val ON_DURATION = "on_duration"
        const val OFF_TIMES = "off_times"
        const val OFF_DURATION = "off_duration"
        const val RUNNING = "running"
        const val IDLE = "idle"
        const val DRIVER = "driver"

        /** The columns of the latest getTitleItems call; every row follows them. */
        private var alTitleItem: List<TableTitleItem> = emptyList()

        /**
         * The vehicle column always comes first and fills the width; the others
         * follow the order of the header names, and names with no column here are skipped.
         */
        fun getTitleItems(context: Context, headers: List<Header>): ArrayList<TableTitleItem> {
            val titles = listOf(
                TableTitleItem(context.getString(R.string.master_object), key = VEHICLE_NO, isFillWidth = true),
                TableTitleItem(context.getString(R.string.master_ignition_on_times), 100, key = ON_TIMES),
                TableTitleItem(context.getString(R.string.master_ignition_on_duration), 120, key = ON_DURATION),
                TableTitleItem(context.getString(R.string.master_ignition_off_times), 100, key = OFF_TIMES),
                TableTitleItem(context.getString(R.string.master_ignition_off_duration), 120, key = OFF_DURATION),
                TableTitleItem(context.getString(R.string.master_running), 100, key = RUNNING),
                TableTitleItem(context.getString(R.string.master_idle), 100, key = IDLE),
                TableTitleItem(context.getString(R.string.master_driver), 140, key = DRIVER)
            ).associateBy { it.key }
            // Example: names driver, on_times give vehicle_no, driver, on_times, so the driver
            // column, which is last in the cell list, shows second.
            alTitleItem = (listOf(VEHICLE_NO) + headers.map { it.name }).distinct().mapNotNull { titles[it] }
            // The returned copy leaves the stored list unchanged if the caller edits the result.
            return ArrayList(alTitleItem)
        }
    }
}
