package model

import android.content.Context
import app.tableitem.TableRowCell
import app.tableitem.TableTitleItem
import app.tablemodel.TableRowProvider
import com.google.gson.annotations.SerializedName
import com.welratec.trakzeelocal.R

/**
 * The trips of a rented vehicle. The server's answer is one report whose [items] are the trips,
 * each a report of its own shown as a table row; a row opens the playback of its time span.
 */
class VehicleOnRentUtilizationDetailReport : TableRowProvider {
    @SerializedName("items")
    var items: ArrayList<VehicleOnRentUtilizationDetailReport> = arrayListOf()

    @SerializedName("vehicle_name")
    var vehicleName: String = ""

    @SerializedName("sequence")
    var sequence: Int = 0

    @SerializedName("vehicle_group")
    var vehicleGroup: String = ""

    @SerializedName("group_name")
    var groupName: String = ""

    @SerializedName("client_name")
    var clientName: String = ""

    /** Trip start, shown as text. */
    @SerializedName("start_time")
    var startTime: String = ""

    @SerializedName("distance")
    var distance: Double = 0.0

    @SerializedName("vehicle_id")
    var vehicleId: Int = 0

    @SerializedName("vehicle_type")
    var vehicleType: String = ""

    @SerializedName("speed_unit")
    var speedUnit: String = ""

    /** Trip span in ms, for the playback. */
    @SerializedName("from_time")
    var fromTime: Long = 0

    @SerializedName("to_time")
    var toTime: Long = 0

    override fun getTableRowData(): ArrayList<TableRowCell> = arrayListOf(
        TableRowCell(vehicleName), TableRowCell(sequence.toString()), TableRowCell(vehicleGroup),
        TableRowCell(groupName), TableRowCell(clientName), TableRowCell(startTime),
        TableRowCell(distance.toString())
    )

    /** The table's columns, in the order the screen sorts them by. */
    object tableHeaders {
        fun titles(context: Context): ArrayList<TableTitleItem> = arrayListOf(
            TableTitleItem(context.getString(R.string.vehicle)),
            TableTitleItem(context.getString(R.string.sequence)),
            TableTitleItem(context.getString(R.string.vehicle_group)),
            TableTitleItem(context.getString(R.string.group_name)),
            TableTitleItem(context.getString(R.string.client_name)),
            TableTitleItem(context.getString(R.string.master_start_time)),
            TableTitleItem(context.getString(R.string.distance)),
        )
    }
}
