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
 * One vehicle's running cost per distance unit, per period (week or month, as filtered) and per
 * engine hour; the detail screen gets it under "vehicleCostDetails".
 */
class VehicleCostSummaryItem : Serializable, TableRowProvider {
    @SerializedName("vehicle_info")
    var vehicleInfo: String = ""

    @SerializedName("cost_per_distance")
    var costPerDistance1: Double = 0.0

    @SerializedName("cost_per_day")
    var costPerDay1: Double = 0.0

    @SerializedName("cost_per_hour")
    var costPerHour1: Double = 0.0

    @SerializedName("currency_unit")
    private var currencyUnit: String = ""

    fun getCurrencyUnit(): String = currencyUnit

    // Cells are keyed like the columns; only the columns of alTitleItem are kept, in order.
    override fun getTableRowData(): ArrayList<TableRowCell> {
        val cells = listOf(
            TableRowCell(vehicleInfo, key = "vehicle_info"),
            TableRowCell("$currencyUnit $costPerDistance1", key = "cost_per_distance"),
            TableRowCell("$currencyUnit $costPerDay1", key = "cost_per_day"),
            TableRowCell("$currencyUnit $costPerHour1", key = "cost_per_hour")
        ).associateBy { it.key }
        return ArrayList(alTitleItem.mapNotNull { cells[it.key] })
    }

    companion object {
        /** The columns of the latest getTitles call, shared by every row. */
        var alTitleItem: ArrayList<TableTitleItem> = arrayListOf()

        fun getTitleItems(context: Context, headers: List<Header>): ArrayList<TableTitleItem> =
            getTitles(context, headers, context.getString(R.string.month))

        /**
         * The object column always comes first and fills the width; the others follow the order
         * of the report headers whose name is a column key. The period column is titled
         * "cost / [durationLabel]".
         */
        fun getTitles(context: Context, headers: List<Header>, durationLabel: String): ArrayList<TableTitleItem> {
            val cost = context.getString(R.string.master_cost)
            val titles = listOf(
                TableTitleItem(context.getString(R.string.master_object), key = "vehicle_info", isFillWidth = true),
                TableTitleItem(context.getString(R.string.cost_per_distance), 120, Gravity.CENTER, key = "cost_per_distance"),
                TableTitleItem("$cost / $durationLabel", 120, Gravity.CENTER, key = "cost_per_day"),
                TableTitleItem(context.getString(R.string.cost_per_hour), 120, Gravity.CENTER, key = "cost_per_hour")
            )
            alTitleItem = arrayListOf(titles[0])
            headers.forEach { h -> titles.drop(1).find { it.key == h.name }?.let { alTitleItem.add(it) } }
            return alTitleItem
        }
    }
}
