/*
 * Maps one RFID tag event of a vehicle from the server's JSON and lays it out as a row of a table
 * whose columns come from the report headers. getTitleItems builds those columns and stores them
 * in the companion's alTitleItem, and every row's getTableRowData reads that shared list. So
 * getTitleItems must run before any row is drawn; until then each row is empty. Columns and cells
 * are matched only through the key constants in the companion.
 */
package welratec.trakzee.models

import android.content.Context

import com.welratec.trakzeelocal.R

import app.tablemodel.TableRowProvider

import app.tableitem.TableRowCell
import app.tableitem.TableTitleItem

import com.google.gson.annotations.SerializedName

class RFIDDataItem : TableRowProvider {
    @SerializedName("vehicle_number")
    var vehicleNumber: String = ""

    @SerializedName("rfid_tag")
    var rfidTag: String = ""

    @SerializedName("allocated_to")
    var allocatedTo: String = ""

    @SerializedName("step_in_out")
    var stepInOut: String = ""

    @SerializedName("time")
    var time: String = ""

    @SerializedName("location")
    var location: String = ""

    override fun getTableRowData(): ArrayList<TableRowCell> {
        val cells = arrayListOf(
            TableRowCell(vehicleNumber, key = VEHICLE_NUMBER),
            TableRowCell(rfidTag, key = RFID_TAG),
            TableRowCell(allocatedTo, key = ALLOCATED_TO),
            TableRowCell(stepInOut, key = STEP_IN_OUT),
            TableRowCell(time, key = TIME),
            TableRowCell(location, key = LOCATION)
        ).associateBy { it.key }
        // Cells come out in column order, and a cell whose key has no column is dropped; for
        // instance, columns vehicle, time and rfid_tag give the cells vehicleNumber, time and
        // rfidTag.
        return ArrayList(alTitleItem.mapNotNull { cells[it.key] })
    }

    companion object {
        const val VEHICLE_NUMBER = "vehicle_number"
        const val RFID_TAG = "rfid_tag"
        const val ALLOCATED_TO = "allocated_to"
        const val STEP_IN_OUT = "step_in_out"
        const val TIME = "time"
        const val LOCATION = "location"

        /** The columns of the latest getTitleItems call; every row follows them. */
        private var alTitleItem: List<TableTitleItem> = emptyList()

        /**
         * The vehicle column always comes first and fills the width; the others
         * follow the order of the header names, and names with no column here are skipped.
         */
        fun getTitleItems(context: Context, headers: List<Header>): ArrayList<TableTitleItem> {
            val titles = listOf(
                TableTitleItem(context.getString(R.string.master_object), key = VEHICLE_NUMBER, isFillWidth = true),
                TableTitleItem(context.getString(R.string.master_rfid_tag), 120, key = RFID_TAG),
                TableTitleItem(context.getString(R.string.master_allocated_to), 140, key = ALLOCATED_TO),
                TableTitleItem(context.getString(R.string.master_step_in_out), 100, key = STEP_IN_OUT),
                TableTitleItem(context.getString(R.string.master_time), 160, key = TIME),
                TableTitleItem(context.getString(R.string.master_location), 200, key = LOCATION)
            ).associateBy { it.key }
            // The vehicle key goes first, and distinct stops a repeated "vehicle_number" header
            // from doubling that column; header names with no title are skipped. For instance,
            // headers "location", "vehicle_number" and "x" give the keys vehicle_number and
            // location.
            alTitleItem = (listOf(VEHICLE_NUMBER) + headers.map { it.name }).distinct().mapNotNull { titles[it] }
            return ArrayList(alTitleItem)
        }
    }
}
