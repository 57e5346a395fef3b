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
 * One vehicle's stoppages over the chosen range; the detail screen gets it under "quasaVoData".
 * Times come from the server already formatted.
 */
class StopSummaryItem : Serializable, TableRowProvider {
    @SerializedName("vehicle_id")
    var vehicleID: Int = 0

    @SerializedName("vehicle_number")
    var vehicleNumber: String = ""

    @SerializedName("total_stop")
    var totalstop: Int = 0

    @SerializedName("stop_time")
    var stoptime: String = ""

    @SerializedName("alert")
    var alert: Int = 0

    @SerializedName("max_stop")
    var maxStop: String = ""

    @SerializedName("max_stoppage_address")
    var maxStoppageAddress: String = ""

    @SerializedName("max_stoppage_start_time")
    var maxStoppageStartTime: String = ""

    @SerializedName("max_stoppage_end_time")
    var maxStoppageEndTime: String = ""

    // Cells are keyed like the columns; only the columns of alTitleItem are kept, in order.
    override fun getTableRowData(): ArrayList<TableRowCell> {
        val cells = listOf(
            TableRowCell(vehicleNumber, key = "vehicle_number"),
            TableRowCell(totalstop.toString(), key = "total_stop"),
            TableRowCell(stoptime, key = "stop_time"),
            TableRowCell(alert.toString(), key = "alert"),
            TableRowCell(maxStop, key = "max_stop"),
            TableRowCell(maxStoppageAddress, key = "max_stoppage_address"),
            TableRowCell(maxStoppageStartTime, key = "max_stoppage_start_time"),
            TableRowCell(maxStoppageEndTime, key = "max_stoppage_end_time")
        ).associateBy { it.key }
        return ArrayList(alTitleItem.mapNotNull { cells[it.key] })
    }

    companion object {
        /** The columns of the latest getTitleItems call, shared by every row. */
        var alTitleItem: ArrayList<TableTitleItem> = arrayListOf()

        /**
         * The object column always comes first and fills the width; the others follow the order
         * of the report headers whose name is a column key.
         */
        fun getTitleItems(context: Context, headers: List<Header>): ArrayList<TableTitleItem> {
            val titles = listOf(
                TableTitleItem(context.getString(R.string.master_object), key = "vehicle_number", isFillWidth = true),
                TableTitleItem(context.getString(R.string.stops), 80, Gravity.CENTER, key = "total_stop"),
                TableTitleItem(context.getString(R.string.master_stop_time), 100, Gravity.CENTER, key = "stop_time"),
                TableTitleItem(context.getString(R.string.master_alerts), 80, Gravity.CENTER, key = "alert"),
                TableTitleItem(context.getString(R.string.max_stop), 100, Gravity.CENTER, key = "max_stop"),
                TableTitleItem(context.getString(R.string.master_location), 200, key = "max_stoppage_address"),
                TableTitleItem(context.getString(R.string.master_start_time), 160, Gravity.CENTER, key = "max_stoppage_start_time"),
                TableTitleItem(context.getString(R.string.master_end_time), 160, Gravity.CENTER, key = "max_stoppage_end_time")
            )
            alTitleItem = arrayListOf(titles[0])
            headers.forEach { h -> titles.drop(1).find { it.key == h.name }?.let { alTitleItem.add(it) } }
            return alTitleItem
        }
    }
}
