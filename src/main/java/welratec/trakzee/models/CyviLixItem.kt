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
 * The last e-lock status of a vehicle: a card, a table row and the map screen's "cyviLixItem".
 */
class CyviLixItem : Serializable, TableRowProvider {
    @SerializedName("vehicle_name")
    var vehicleName: String = ""

    /** 0 locked, 1 unlocked. */
    @SerializedName("lock_status")
    var lockStatus: Int = -1

    /** "full" or "empty". */
    @SerializedName("battery_status")
    var batteryStatus: String = ""

    @SerializedName("battery_status_percentage")
    var batteryStatusPercentage: String = ""

    @SerializedName("date")
    var date: String = ""

    @SerializedName("time")
    var time: String = ""

    @SerializedName("location")
    var location: String = ""

    @SerializedName("lat")
    var lat: Double = 0.0

    @SerializedName("lon")
    var lon: Double = 0.0

    var isExpand: Boolean = false

    // Cells are keyed by the JSON key they show; only the columns of alTitleItem are kept, in order.
    // The lock status cell has no text: the table draws its icon.
    override fun getTableRowData(): ArrayList<TableRowCell> {
        val cells = listOf(
            TableRowCell(vehicleName, key = "vehicle_name"),
            TableRowCell("", key = "lock_status"),
            TableRowCell("$batteryStatusPercentage %", key = "battery_status_percentage"),
            TableRowCell("$date $time", key = "date"),
            TableRowCell(location, key = "location")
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
                TableTitleItem(context.getString(R.string.master_object), key = "vehicle_name", isFillWidth = true),
                TableTitleItem(context.getString(R.string.master_lock_status), 100, Gravity.CENTER, key = "lock_status"),
                TableTitleItem(context.getString(R.string.battery_status), 120, Gravity.CENTER, key = "battery_status_percentage"),
                TableTitleItem(context.getString(R.string.master_date_time), 160, Gravity.CENTER, key = "date"),
                TableTitleItem(context.getString(R.string.master_location), 240, key = "location")
            )
            alTitleItem = arrayListOf(titles[0])
            headers.forEach { h -> titles.drop(1).find { it.key == h.name }?.let { alTitleItem.add(it) } }
            return alTitleItem
        }
    }
}
