/*
 * Holds one fuel event as parsed by Gson and lays it out as a nine-cell table row whose order
 * matches the nine title items of getTitleItems. Each value goes to its cell as the text it
 * arrived in, with no number formatting here.
 */
package welratec.trakzee.models

import android.content.Context
import android.view.Gravity

import com.welratec.trakzeelocal.R

import app.tablemodel.TableRowProvider

import app.tableitem.TableRowCell
import app.tableitem.TableTitleItem

import com.google.gson.annotations.SerializedName

/**
 * One fuel event of a vehicle, a row of the event-wise fuel usage table. The volumes and distance
 * are numbers sent as text.
 */
class EventWiseFuelUsageDetailModel : TableRowProvider {
    @SerializedName("event")
    var event: String = ""

    @SerializedName("event_time")
    var eventTime: String = ""

    @SerializedName("location")
    var location: String = ""

    /**
     * The numeric fields default to "0", so a key missing from the answer gives "0" in its cell
     * rather than an empty one.
     */
    @SerializedName("start_fuel")
    var startFuel: String = "0"

    @SerializedName("refill_volume")
    var refillVolume: String = "0"

    @SerializedName("pilfrage_volume")
    var pilfrageVolume: String = "0"

    @SerializedName("ending_fuel")
    var endingFuel: String = "0"

    @SerializedName("fuel_usage")
    var fuelUsage: String = "0"

    @SerializedName("distance_covered")
    var distanceCovered: String = "0"

    // Same order as getTitleItems; the table's sort compares by these column indexes.
    override fun getTableRowData(): ArrayList<TableRowCell> = arrayListOf(
        TableRowCell(event),
        TableRowCell(eventTime),
        TableRowCell(location),
        TableRowCell(startFuel),
        TableRowCell(refillVolume),
        TableRowCell(pilfrageVolume),
        TableRowCell(endingFuel),
        TableRowCell(fuelUsage),
        TableRowCell(distanceCovered)
    )

    /**
     * No shared column state: unlike the header-driven models, every row always has all nine
     * cells.
     */
    companion object {
        // The event column fills the remaining width, the date time is centred, location takes the
        // default alignment, and the six volume and distance columns are right-aligned at 100 each
        // so their digits line up.
        fun getTitleItems(context: Context): ArrayList<TableTitleItem> = arrayListOf(
            TableTitleItem(context.getString(R.string.event), isFillWidth = true),
            TableTitleItem(context.getString(R.string.master_date_time), 160, Gravity.CENTER),
            TableTitleItem(context.getString(R.string.master_location), 240),
            TableTitleItem(context.getString(R.string.master_start_fuel), 100, Gravity.END),
            TableTitleItem(context.getString(R.string.master_refill_volume), 100, Gravity.END),
            TableTitleItem(context.getString(R.string.master_pilferage_volume), 100, Gravity.END),
            TableTitleItem(context.getString(R.string.master_ending_fuel), 100, Gravity.END),
            TableTitleItem(context.getString(R.string.master_fuel_usage), 100, Gravity.END),
            TableTitleItem(context.getString(R.string.master_distance), 100, Gravity.END)
        )
    }
}
