package welratec.trakzee.models

import android.content.Context

import com.welratec.trakzeelocal.R

import app.tablemodel.TableRowProvider

import app.tableitem.TableRowCell
import app.tableitem.TableTitleItem

import java.io.Serializable

import com.google.gson.annotations.SerializedName

class ExpenseSummaryItem : Serializable, TableRowProvider {
    @SerializedName("vehicle_id")
    var vehicleId: Int = 0

    @SerializedName("vehicle_info")
    var vehicleInfo: String = ""

    @SerializedName("currency_unit")
    var currencyUnit: String = ""

    @SerializedName("total_expense")
    var totalExpense: Double = 0.0

    @SerializedName("avoidable_cost")
    var avoidableCost: Double = 0.0

    @SerializedName("unavoidable_cost")
    var unavoidableCost: Double = 0.0

    @SerializedName("avoidable_costs")
    var avoidableCosts: ArrayList<Costs> = arrayListOf()

    @SerializedName("unavoidable_costs")
    var unavoidableCosts: ArrayList<Costs> = arrayListOf()

    /** One expense category of the summary, e.g. fuel or toll, with its amount. */
    class Costs : Serializable {
        @SerializedName("name")
        var name: String = ""

        @SerializedName("value")
        var value: Double = 0.0

        @SerializedName("expense_category")
        var expenseCategory: Int = 0
    }

    // Amount cells hold the plain number, which the table's click handler parses.
    override fun getTableRowData(): ArrayList<TableRowCell> {
        val cells = arrayListOf(
            TableRowCell(vehicleInfo, key = VEHICLE_INFO),
            TableRowCell(totalExpense.toString(), key = TOTAL_EXPENSE),
            TableRowCell(avoidableCost.toString(), key = AVOIDABLE_COST),
            TableRowCell(unavoidableCost.toString(), key = UNAVOIDABLE_COST)
        ).associateBy { it.key }
        return ArrayList(alTitleItem.mapNotNull { cells[it.key] })
    }

    companion object {
        const val VEHICLE_INFO = "vehicle_info"
        const val TOTAL_EXPENSE = "total_expense"
        const val AVOIDABLE_COST = "avoidable_cost"
        const val UNAVOIDABLE_COST = "unavoidable_cost"

        /** The columns of the latest getTitleItems call; every row follows them. */
        private var alTitleItem: List<TableTitleItem> = emptyList()

        /**
         * The vehicle column always comes first and fills the width; the others follow the order
         * of the header names, and names with no column here are skipped.
         */
        fun getTitleItems(context: Context, headers: List<Header>): ArrayList<TableTitleItem> {
            val titles = listOf(
                TableTitleItem(context.getString(R.string.master_object), key = VEHICLE_INFO, isFillWidth = true),
                TableTitleItem(context.getString(R.string.master_total), 120, key = TOTAL_EXPENSE),
                TableTitleItem(context.getString(R.string.master_avoidable_cost), 140, key = AVOIDABLE_COST),
                TableTitleItem(context.getString(R.string.master_unavoidable_cost), 140, key = UNAVOIDABLE_COST)
            ).associateBy { it.key }
            alTitleItem = (listOf(VEHICLE_INFO) + headers.map { it.name }).distinct().mapNotNull { titles[it] }
            return ArrayList(alTitleItem)
        }
    }
}
