/*
 * Holds one vehicle-and-geofence summary parsed by Gson and exposes it as a table row shaped by
 * the columns chosen in the companion. getTitleItems stores the column list in companion state
 * shared by all instances, and getTableRowData reads it on every call, so the title call has to
 * come first. A later call with other headers reshapes every row built after it.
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
 * geofenceType is "Polygon", "Circle" or "Rectangle".
 */
class GeofenceSummaryReportItem : Serializable, TableRowProvider {
    /**
     * vehicleId and geofenceId get no cells; only the five text fields listed in getTableRowData
     * reach the table.
     */
    @SerializedName("vehicle_id")
    var vehicleId: Int = 0

    @SerializedName("vehicle_no")
    var vehicleNo: String = ""

    @SerializedName("driver_name")
    var driverName: String = ""

    @SerializedName("geofence_id")
    var geofenceId: Int = 0

    @SerializedName("geofence_name")
    var geofenceName: String = ""

    @SerializedName("geofence_type")
    var geofenceType: String = ""

    @SerializedName("total_visit")
    var totalVisit: String = ""

    /**
     * The cell list is turned into a map by key, so the order of this listing has no effect.
     * driverName is listed last here but shows second if its header name comes first.
     */
    override fun getTableRowData(): ArrayList<TableRowCell> {
        val cells = arrayListOf(
            TableRowCell(vehicleNo, key = VEHICLE_NO),
            TableRowCell(geofenceName, key = GEOFENCE_NAME),
            TableRowCell(geofenceType, key = GEOFENCE_TYPE),
            TableRowCell(totalVisit, key = TOTAL_VISIT),
            TableRowCell(driverName, key = DRIVER_NAME)
        ).associateBy { it.key }
        return ArrayList(alTitleItem.mapNotNull { cells[it.key] })
    }

    companion object {
        const val VEHICLE_NO = "vehicle_no"
        const val GEOFENCE_NAME = "geofence_name"
        const val GEOFENCE_TYPE = "geofence_type"
        const val TOTAL_VISIT = "total_visit"
        const val DRIVER_NAME = "driver_name"

        /** The columns of the latest getTitleItems call; every row follows them. */
        private var alTitleItem: List<TableTitleItem> = emptyList()

        /**
         * The vehicle column always comes first and fills the width; the others
         * follow the order of the header names, and names with no column here are skipped.
         */
        fun getTitleItems(context: Context, headers: List<Header>): ArrayList<TableTitleItem> {
            val titles = listOf(
                TableTitleItem(context.getString(R.string.master_object), key = VEHICLE_NO, isFillWidth = true),
                TableTitleItem(context.getString(R.string.master_geofence_name), 160, key = GEOFENCE_NAME),
                TableTitleItem(context.getString(R.string.master_geofence_type), 100, key = GEOFENCE_TYPE),
                TableTitleItem(context.getString(R.string.master_total_visit), 100, key = TOTAL_VISIT),
                TableTitleItem(context.getString(R.string.master_driver), 140, key = DRIVER_NAME)
            ).associateBy { it.key }
            // Example: header names driver_name, vehicle_no give vehicle_no, driver_name,
            // vehicle_no, which distinct cuts to vehicle_no, driver_name. The vehicle column is
            // never duplicated, even when the server lists it.
            alTitleItem = (listOf(VEHICLE_NO) + headers.map { it.name }).distinct().mapNotNull { titles[it] }
            return ArrayList(alTitleItem)
        }
    }
}
