package welratec.trakzee.models

import android.content.Context

import com.welratec.trakzeelocal.R

import app.tablemodel.TableRowProvider

import app.tableitem.TableRowCell
import app.tableitem.TableTitleItem

import com.google.gson.annotations.SerializedName

/**
 * Vehicles on rent (VOR); each VehicleDataEntity is a row of the available-vehicle table.
 */
class VorDashboardAndVehicleModel {
    /** The vehicles available for rent (the VOR screen's table). */
    @SerializedName("vehicle_data")
    var vehicleData: ArrayList<VehicleDataEntity> = arrayListOf()

    class VehicleDataEntity : TableRowProvider {
        @SerializedName("vehicleid")
        var vehicleid: Int = 0

        @SerializedName("vehicleno")
        var vehicleno: String? = null

        @SerializedName("companyid")
        var companyid: Int = 0

        override fun getTableRowData(): ArrayList<TableRowCell> = arrayListOf(TableRowCell(vehicleno.orEmpty()))

        companion object {
            fun getTitleItems(context: Context): ArrayList<TableTitleItem> =
                arrayListOf(TableTitleItem(context.getString(R.string.master_vehicle), isFillWidth = true))
        }
    }
}
