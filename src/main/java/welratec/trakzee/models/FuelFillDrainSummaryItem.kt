package welratec.trakzee.models

import android.content.Context

import com.welratec.trakzeelocal.R

import app.tablemodel.TableRowProvider

import app.tableitem.TableRowCell
import app.tableitem.TableTitleItem

import java.io.Serializable

import com.google.gson.annotations.SerializedName

/**
 * Fill, drain and consumed amounts are in litres and come as text; fill and drain must be plain
 * numbers, because the card chart parses them.
 */
class FuelFillDrainSummaryItem : Serializable, TableRowProvider {
    @SerializedName("vehicle_number")
    var vehicleNumber: String = ""

    /** Sent by the fill/drain detail screens (not a column). */
    @SerializedName("vehicle_id")
    var vehicleId: Int = 0

    @SerializedName("fill")
    var fill: String = ""

    @SerializedName("drain")
    var drain: String = ""

    @SerializedName("distance")
    var distance: Double = 0.0

    @SerializedName("running")
    var running: String = ""

    @SerializedName("idle")
    var idle: String = ""

    @SerializedName("fuel_consumed")
    var fuelConsumed: String = ""

    @SerializedName("last_fuel_level")
    var lastFuelLevel: String = ""

    override fun getTableRowData(): ArrayList<TableRowCell> {
        val cells = arrayListOf(
            TableRowCell(vehicleNumber, key = VEHICLE_NUMBER),
            TableRowCell(fill, key = FILL),
            TableRowCell(drain, key = DRAIN),
            TableRowCell(distance.toString(), key = DISTANCE),
            TableRowCell(running, key = RUNNING),
            TableRowCell(idle, key = IDLE),
            TableRowCell(fuelConsumed, key = FUEL_CONSUMED),
            TableRowCell(lastFuelLevel, key = LAST_FUEL_LEVEL)
        ).associateBy { it.key }
        return ArrayList(alTitleItem.mapNotNull { cells[it.key] })
    }

    companion object {
        const val VEHICLE_NUMBER = "vehicle_number"
        const val FILL = "fill"
        const val DRAIN = "drain"
        const val DISTANCE = "distance"
        const val RUNNING = "running"
        const val IDLE = "idle"
        const val FUEL_CONSUMED = "fuel_consumed"
        const val LAST_FUEL_LEVEL = "last_fuel_level"

        /** The columns of the latest getTitleItems call; every row follows them. */
        private var alTitleItem: List<TableTitleItem> = emptyList()

        /**
         * The vehicle column always comes first and fills the width; the others
         * follow the order of the header names, and names with no column here are skipped.
         */
        fun getTitleItems(context: Context, headers: List<Header>): ArrayList<TableTitleItem> {
            val titles = listOf(
                TableTitleItem(context.getString(R.string.master_object), key = VEHICLE_NUMBER, isFillWidth = true),
                TableTitleItem(context.getString(R.string.master_fuel_fill), 100, key = FILL),
                TableTitleItem(context.getString(R.string.master_fuel_drain), 100, key = DRAIN),
                TableTitleItem(context.getString(R.string.master_distance), 100, key = DISTANCE),
                TableTitleItem(context.getString(R.string.master_running), 100, key = RUNNING),
                TableTitleItem(context.getString(R.string.master_idle), 100, key = IDLE),
                TableTitleItem(context.getString(R.string.master_fuel_consumed), 120, key = FUEL_CONSUMED),
                TableTitleItem(context.getString(R.string.master_last_fuel_level), 120, key = LAST_FUEL_LEVEL)
            ).associateBy { it.key }
            alTitleItem = (listOf(VEHICLE_NUMBER) + headers.map { it.name }).distinct().mapNotNull { titles[it] }
            return ArrayList(alTitleItem)
        }
    }
}
