package welratec.trakzee.models

import app.tablemodel.TableRowProvider

import app.tableitem.TableRowCell

import com.google.gson.annotations.SerializedName

/**
 * A vehicle's maintenance state. The table adapter writes the state text into column 3 itself.
 */
class MaintenanceDetailItem : TableRowProvider {
    @SerializedName("vehicle_number")
    var vehicleNumber: String = ""

    @SerializedName("is_vehicle_in_maintenance")
    var isVehicleInMaintenance: Boolean = false

    override fun getTableRowData(): ArrayList<TableRowCell> = arrayListOf(TableRowCell(vehicleNumber))
}
