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
 * One tyre of a vehicle and its event count; the event screen gets it under "dataItem" with
 * vehicleId set by the caller.
 */
class TireEventsModel : Serializable, TableRowProvider {
    @SerializedName("vehicle_id")
    var vehicleId: Int = 0

    @SerializedName("tire_id")
    var tireId: Int = 0

    @SerializedName("tire_serial_no")
    var tireSerialNo: String = ""

    @SerializedName("tire_brand")
    var tireBrand: String = ""

    @SerializedName("axle_number")
    var axleNumber: String = ""

    @SerializedName("tire_position")
    var tirePosition: String = ""

    @SerializedName("tire_condition")
    var tireCondition: String = ""

    @SerializedName("mileage")
    var mileage: String = ""

    @SerializedName("total_events")
    var totalVelraTro: Int = 0

    @SerializedName("description")
    var description: String = ""

    // Cells are keyed like the columns; only the columns of alTitleItem are kept, in order.
    override fun getTableRowData(): ArrayList<TableRowCell> {
        val cells = listOf(
            TableRowCell(tireSerialNo, key = "tire_serial_no"),
            TableRowCell(tireBrand, key = "tire_brand"),
            TableRowCell(axleNumber, key = "axle_number"),
            TableRowCell(tirePosition, key = "tire_position"),
            TableRowCell(tireCondition, key = "tire_condition"),
            TableRowCell(mileage, key = "mileage"),
            TableRowCell(totalVelraTro.toString(), key = "total_events"),
            TableRowCell(description, key = "description")
        ).associateBy { it.key }
        return ArrayList(alTitleItem.mapNotNull { cells[it.key] })
    }

    companion object {
        /** The columns of the latest getTitleItems call, shared by every row. */
        var alTitleItem: ArrayList<TableTitleItem> = arrayListOf()

        /**
         * The serial number column always comes first and fills the width; the others follow the
         * order of the report headers whose name is a column key.
         */
        fun getTitleItems(context: Context, headers: List<Header>): ArrayList<TableTitleItem> {
            val titles = listOf(
                TableTitleItem(context.getString(R.string.tire_serial_no), key = "tire_serial_no", isFillWidth = true),
                TableTitleItem(context.getString(R.string.tire_brand), 120, key = "tire_brand"),
                TableTitleItem(context.getString(R.string.axel), 80, Gravity.CENTER, key = "axle_number"),
                TableTitleItem(context.getString(R.string.tire_position), 100, Gravity.CENTER, key = "tire_position"),
                TableTitleItem(context.getString(R.string.tire_condition), 100, Gravity.CENTER, key = "tire_condition"),
                TableTitleItem(context.getString(R.string.mileage), 100, Gravity.CENTER, key = "mileage"),
                TableTitleItem(context.getString(R.string.total_tire_event), 100, Gravity.CENTER, key = "total_events"),
                TableTitleItem(context.getString(R.string.description), 160, key = "description")
            )
            alTitleItem = arrayListOf(titles[0])
            headers.forEach { h -> titles.drop(1).find { it.key == h.name }?.let { alTitleItem.add(it) } }
            return alTitleItem
        }
    }
}
