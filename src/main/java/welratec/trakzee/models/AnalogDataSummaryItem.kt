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
 * One analog port of a vehicle: a card, a table row and the detail screen's
 * "AnalogDataSummaryData".
 */
class AnalogDataSummaryItem : Serializable, TableRowProvider {
    @SerializedName("vehicle_id")
    var vehicleId: Int = 0

    @SerializedName("vehicle_no")
    var vehicleNo: String = ""

    @SerializedName("imei_no")
    var imeiNo: String = ""

    @SerializedName("ai_port_id")
    var aiPortId: Int = 0

    @SerializedName("ai_port_no")
    var aiPortNo: String = ""

    /** Sensor kind: 3 fuel, 5 temperature, 10 ignition, 107 RPM. */
    @SerializedName("image")
    var image: Int = 0

    @SerializedName("min_val")
    var minVal: String = ""

    @SerializedName("max_val")
    var maxVal: String = ""

    @SerializedName("current_val")
    var currentVal: String = ""

    @SerializedName("last_data_time")
    var lastDataTime: String = ""

    // Cells are keyed by the JSON key they show; only the columns of alTitleItem are kept, in order.
    override fun getTableRowData(): ArrayList<TableRowCell> {
        val cells = listOf(
            TableRowCell(vehicleNo, key = "vehicle_no"),
            TableRowCell(aiPortNo, key = "ai_port_no"),
            TableRowCell(minVal, key = "min_val"),
            TableRowCell(maxVal, key = "max_val"),
            TableRowCell(currentVal, key = "current_val"),
            TableRowCell(lastDataTime, key = "last_data_time")
        ).associateBy { it.key }
        return ArrayList(alTitleItem.mapNotNull { cells[it.key] })
    }

    companion object {
        /** The columns of the latest getTitleItems call, shared by every row. */
        var alTitleItem: ArrayList<TableTitleItem> = arrayListOf()

        /**
         * The object column always comes first; the others follow the order of the report headers
         * whose name is a column key.
         */
        fun getTitleItems(context: Context, headers: List<Header>): ArrayList<TableTitleItem> {
            val titles = listOf(
                TableTitleItem(context.getString(R.string.master_object), key = "vehicle_no", isFillWidth = true),
                TableTitleItem(context.getString(R.string.ai_port_no), 100, Gravity.CENTER, key = "ai_port_no"),
                TableTitleItem(context.getString(R.string.master_min_value), 100, Gravity.CENTER, key = "min_val"),
                TableTitleItem(context.getString(R.string.master_max_value), 100, Gravity.CENTER, key = "max_val"),
                TableTitleItem(context.getString(R.string.master_current_value), 120, Gravity.CENTER, key = "current_val"),
                TableTitleItem(context.getString(R.string.master_last_data_time), 160, Gravity.CENTER, key = "last_data_time")
            )
            alTitleItem = arrayListOf(titles[0])
            headers.forEach { h -> titles.drop(1).find { it.key == h.name }?.let { alTitleItem.add(it) } }
            return alTitleItem
        }
    }
}
