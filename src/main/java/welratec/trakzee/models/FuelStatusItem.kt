package welratec.trakzee.models

import app.tablemodel.TableRowProvider

import app.tableitem.TableRowCell

import com.google.gson.annotations.SerializedName

/**
 * A vehicle's fuel sensor status. The table adapter draws the status icon in column 1 and
 * writes the last data time into column 6 itself.
 */
class FuelStatusItem : TableRowProvider {
    @SerializedName("vehicle_number")
    var vehicleNumber: String = ""

    @SerializedName("vehicle_type")
    var vehicleType: String = ""

    @SerializedName("status")
    var status: String = ""

    /** Preformatted time, shown when lastDataTimeMilli is 0. */
    @SerializedName("last_data_time")
    var lastDataTime: String = ""

    @SerializedName("last_data_time_milli")
    var lastDataTimeMilli: Long = 0L

    override fun getTableRowData(): ArrayList<TableRowCell> = arrayListOf(
        TableRowCell(vehicleNumber),
        TableRowCell(status)
    )
}
