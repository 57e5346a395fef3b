package welratec.trakzee.models

import android.content.Context
import android.view.Gravity

import com.welratec.trakzeelocal.R

import app.tablemodel.TableRowProvider

import app.tableitem.TableRowCell
import app.tableitem.TableTitleItem

import com.google.gson.annotations.SerializedName

/**
 * The current RPM reading of one vehicle port: a row of the RPM status table.
 */
class RPMStatusItem : TableRowProvider {
    @SerializedName("vehicle_status")
    var vehicleStatus: String = ""

    @SerializedName("vehicle_type")
    var vehicleType: String = ""

    @SerializedName("vehicle")
    var vehicle: String = ""

    @SerializedName("port_no")
    var port: String = ""

    @SerializedName("rpm_value")
    var rpmValue: Double = 0.0

    @SerializedName("location")
    var location: String = ""

    @SerializedName("last_update_time")
    var lastDataTime: String = ""

    // Cells are keyed like the columns; only the columns of alTitleItem are kept, in order.
    override fun getTableRowData(): ArrayList<TableRowCell> {
        val cells = listOf(
            TableRowCell(vehicleStatus, key = "vehicle_status"),
            TableRowCell(vehicle, key = "type"),
            TableRowCell(port, key = "port_no"),
            TableRowCell(rpmValue.toString(), key = "rpmvalue"),
            TableRowCell(location, key = "location"),
            TableRowCell(lastDataTime, key = "last_update_time")
        ).associateBy { it.key }
        return ArrayList(alTitleItem.mapNotNull { cells[it.key] })
    }

    companion object {
        /** The columns of the latest getTitleItems call, shared by every row and the exports. */
        var alTitleItem: ArrayList<TableTitleItem> = arrayListOf()

        @JvmName("alTitleItemOf") fun getAlTitleItem(): ArrayList<TableTitleItem> = alTitleItem

        /**
         * The status column (an icon) always comes first; the others follow the order of the
         * report headers whose name is a column key.
         */
        fun getTitleItems(context: Context, headers: List<Header>): ArrayList<TableTitleItem> {
            val titles = listOf(
                TableTitleItem(context.getString(R.string.status), 80, Gravity.CENTER, key = "vehicle_status"),
                TableTitleItem(context.getString(R.string.master_object), 140, key = "type"),
                TableTitleItem(context.getString(R.string.master_port), 80, Gravity.CENTER, key = "port_no"),
                TableTitleItem(context.getString(R.string.rpm), 100, Gravity.CENTER, key = "rpmvalue"),
                TableTitleItem(context.getString(R.string.master_location), 200, key = "location"),
                TableTitleItem(context.getString(R.string.master_last_data_time), 160, Gravity.CENTER, key = "last_update_time")
            )
            alTitleItem = arrayListOf(titles[0])
            headers.forEach { h -> titles.drop(1).find { it.key == h.name }?.let { alTitleItem.add(it) } }
            return alTitleItem
        }
    }
}
