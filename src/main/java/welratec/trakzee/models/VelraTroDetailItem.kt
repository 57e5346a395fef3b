package welratec.trakzee.models

import android.content.Context
import android.view.Gravity

import com.welratec.trakzeelocal.R

import app.tablemodel.TableRowProvider

import app.tableitem.TableRowCell
import app.tableitem.TableTitleItem

import com.google.gson.annotations.SerializedName

/**
 * One event of a tyre (fitted, removed, repaired…), with the vehicle and mileage at the time.
 */
class VelraTroDetailItem : TableRowProvider {
    @SerializedName("event")
    var event: String = ""

    @SerializedName("event_date")
    var eventDate: String = ""

    @SerializedName("event_by")
    var eventBy: String = ""

    @SerializedName("vehicle_no")
    var vehicleNo: String = ""

    @SerializedName("mileage")
    var mileage: String = ""

    @SerializedName("mileage_unit")
    var mileageUnit: String = ""

    @SerializedName("description")
    var description: String = ""

    // Cells are keyed like the columns; only the columns of alTitleItem are kept, in order.
    override fun getTableRowData(): ArrayList<TableRowCell> {
        val cells = listOf(
            TableRowCell(event, key = "event"),
            TableRowCell(eventDate, key = "event_date"),
            TableRowCell(eventBy, key = "event_by"),
            TableRowCell(vehicleNo, key = "vehicle_no"),
            TableRowCell("$mileage $mileageUnit", key = "mileage"),
            TableRowCell(description, key = "description")
        ).associateBy { it.key }
        return ArrayList(alTitleItem.mapNotNull { cells[it.key] })
    }

    companion object {
        /** The columns of the latest getTitleItems call, shared by every row. */
        var alTitleItem: ArrayList<TableTitleItem> = arrayListOf()

        /**
         * The event column always comes first; the others follow the order of the report headers
         * whose name is a column key.
         */
        fun getTitleItems(context: Context, headers: List<Header>): ArrayList<TableTitleItem> {
            val titles = listOf(
                TableTitleItem(context.getString(R.string.event), 140, key = "event"),
                TableTitleItem(context.getString(R.string.master_date_time), 160, Gravity.CENTER, key = "event_date"),
                TableTitleItem(context.getString(R.string.event_by), 120, key = "event_by"),
                TableTitleItem(context.getString(R.string.master_object), 120, key = "vehicle_no"),
                TableTitleItem(context.getString(R.string.mileage), 100, Gravity.CENTER, key = "mileage"),
                TableTitleItem(context.getString(R.string.description), 160, key = "description")
            )
            alTitleItem = arrayListOf(titles[0])
            headers.forEach { h -> titles.drop(1).find { it.key == h.name }?.let { alTitleItem.add(it) } }
            return alTitleItem
        }
    }
}
