/*
 * Turns one vehicle's visits to one point of interest, read by Gson, into table rows whose columns
 * follow header names. getTitleItems saves the chosen columns in the companion, where every
 * instance shares them. getTableRowData returns just the cells those columns name, in that order.
 * getTitleItems must therefore run before any row is built, and a new call reshapes all rows.
 */
package welratec.trakzee.models

import android.content.Context

import com.welratec.trakzeelocal.R

import app.tablemodel.TableRowProvider

import app.tableitem.TableRowCell
import app.tableitem.TableTitleItem

import java.io.Serializable

import com.google.gson.annotations.SerializedName

class POISummaryItem : Serializable, TableRowProvider {
    @SerializedName("vehicle_id")
    var vehicleId: Int = 0

    @SerializedName("vehicle_number")
    var vehicleNumber: String = ""

    @SerializedName("driver_name")
    var driverName: String = ""

    @SerializedName("poi_id")
    var poiId: Int = 0

    @SerializedName("poi_name")
    var poiName: String = ""

    @SerializedName("poi_type")
    var poiType: String = ""

    @SerializedName("visited")
    var visited: String = ""

    /**
     * vehicleId and poiId have no cell, and visited is shown as the string sent; with no saved
     * columns the row is empty.
     */
    override fun getTableRowData(): ArrayList<TableRowCell> {
        val cells = arrayListOf(
            TableRowCell(vehicleNumber, key = VEHICLE_NUMBER),
            TableRowCell(poiName, key = POI_NAME),
            TableRowCell(poiType, key = POI_TYPE),
            TableRowCell(visited, key = VISITED),
            TableRowCell(driverName, key = DRIVER_NAME)
        ).associateBy { it.key }
        return ArrayList(alTitleItem.mapNotNull { cells[it.key] })
    }

    companion object {
        const val VEHICLE_NUMBER = "vehicle_number"
        const val POI_NAME = "poi_name"
        const val POI_TYPE = "poi_type"
        const val VISITED = "visited"
        const val DRIVER_NAME = "driver_name"

        /** The columns of the latest getTitleItems call; every row follows them. */
        private var alTitleItem: List<TableTitleItem> = emptyList()

        /**
         * The vehicle column always comes first and fills the width; the others
         * follow the order of the header names, and names with no column here are skipped.
         */
        fun getTitleItems(context: Context, headers: List<Header>): ArrayList<TableTitleItem> {
            // The object column has no fixed width and fills the rest; the others are 100 to 160
            // wide.
            val titles = listOf(
                TableTitleItem(context.getString(R.string.master_object), key = VEHICLE_NUMBER, isFillWidth = true),
                TableTitleItem(context.getString(R.string.master_poi_name), 160, key = POI_NAME),
                TableTitleItem(context.getString(R.string.master_poi_type), 120, key = POI_TYPE),
                TableTitleItem(context.getString(R.string.master_visit), 100, key = VISITED),
                TableTitleItem(context.getString(R.string.master_driver), 140, key = DRIVER_NAME)
            ).associateBy { it.key }
            // Example: headers driver_name, vehicle_number, visited give vehicle_number,
            // driver_name, vehicle_number, visited; distinct drops the repeat, so the columns are
            // vehicle_number, driver_name, visited.
            alTitleItem = (listOf(VEHICLE_NUMBER) + headers.map { it.name }).distinct().mapNotNull { titles[it] }
            return ArrayList(alTitleItem)
        }
    }
}
