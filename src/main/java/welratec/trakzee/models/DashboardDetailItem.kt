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
 * The current state of one object for the object status report: a card, a table row and the map
 * screen's "dataItem". ignition, power, ac and gps are io states (0 off, 1 on).
 */
class DashboardDetailItem : Serializable, TableRowProvider {
    @SerializedName("vehicle_id")
    var vehicleId: Int = 0

    @SerializedName("vehicle_number")
    var vehicleNumber: String = ""

    /** RUNNING, STOP, IDLE, INACTIVE or NODATA. */
    @SerializedName("vehiclestatus")
    var vehiclestatus: String = ""

    @SerializedName("vehicletype")
    var vehicletype: String = ""

    @SerializedName("data_received_time")
    var dataReceivedTime: String = ""

    /** "--" when unknown. */
    @SerializedName("location")
    var location: String = ""

    @SerializedName("lat")
    var lat: Double = 0.0

    @SerializedName("lon")
    var lon: Double = 0.0

    /** Value and unit, e.g. "45 km/h". */
    @SerializedName("speed")
    var speed: String = ""

    @SerializedName("speedunit")
    var speedunit: String = ""

    @SerializedName("duration")
    var duration: String = ""

    @SerializedName("ignition")
    var ignition: Int = 0

    @SerializedName("power")
    var power: Int = 0

    @SerializedName("ac")
    var ac: Int = 0

    @SerializedName("gps")
    var gps: Int = 0

    /** Percent, or "--"/"na" when the device has none. */
    @SerializedName("battery")
    var battery: String = "--"

    /** Set by the report from the cached live tracking data, not sent by the server. */
    var isExpire: Boolean = false
    var isVehicleSuspend: Boolean = false
    var expireDate: String? = null

    // Cells are keyed by the JSON key they show; only the columns of alTitleItem are kept, in order.
    // The io and status cells have no text: the table draws their icons.
    override fun getTableRowData(): ArrayList<TableRowCell> {
        val cells = listOf(
            TableRowCell(vehicleNumber, key = "vehicle_number"),
            TableRowCell("", key = "vehiclestatus"),
            TableRowCell(dataReceivedTime, key = "data_received_time"),
            TableRowCell("", key = "ignition"),
            TableRowCell("", key = "power"),
            TableRowCell("", key = "ac"),
            TableRowCell("", key = "gps"),
            TableRowCell(battery, key = "battery"),
            TableRowCell(speed, key = "speed"),
            TableRowCell(duration, key = "duration"),
            TableRowCell(location, key = "location")
        ).associateBy { it.key }
        return ArrayList(alTitleItem.mapNotNull { cells[it.key] })
    }

    companion object {
        /** The columns of the latest getTitleItems call, shared by every row. */
        var alTitleItem: ArrayList<TableTitleItem> = arrayListOf()

        /**
         * The object column always comes first; the others follow the order of the report headers
         * whose name is a column key. The table's row binder finds the io, battery and address
         * cells by position, so the headers come in the order below (without "ac" on lite apps).
         */
        fun getTitleItems(context: Context, headers: List<Header>): ArrayList<TableTitleItem> {
            val titles = listOf(
                TableTitleItem(context.getString(R.string.master_object), key = "vehicle_number", isFillWidth = true),
                TableTitleItem(context.getString(R.string.master_status), 80, Gravity.CENTER, key = "vehiclestatus"),
                TableTitleItem(context.getString(R.string.master_date_time), 160, Gravity.CENTER, key = "data_received_time"),
                TableTitleItem(context.getString(R.string.master_ignition), 80, Gravity.CENTER, key = "ignition"),
                TableTitleItem(context.getString(R.string.master_power), 80, Gravity.CENTER, key = "power"),
                TableTitleItem(context.getString(R.string.master_ac), 80, Gravity.CENTER, key = "ac"),
                TableTitleItem(context.getString(R.string.master_gps), 80, Gravity.CENTER, key = "gps"),
                TableTitleItem(context.getString(R.string.master_battery), 80, Gravity.CENTER, key = "battery"),
                TableTitleItem(context.getString(R.string.master_speed), 100, Gravity.CENTER, key = "speed"),
                TableTitleItem(context.getString(R.string.master_duration), 100, Gravity.CENTER, key = "duration"),
                TableTitleItem(context.getString(R.string.master_location), 240, key = "location")
            )
            alTitleItem = arrayListOf(titles[0])
            headers.forEach { h -> titles.drop(1).find { it.key == h.name }?.let { alTitleItem.add(it) } }
            return alTitleItem
        }
    }
}
