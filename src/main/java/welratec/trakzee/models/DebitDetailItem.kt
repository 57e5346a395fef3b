/*
 * Gson target for one row of the debit detail report: an application, an entity type, the count
 * and cost, and the balance before and after the debit. getTableRowData and the companion's
 * getTitleItems each give seven entries in the same order. Because the report's sort finds columns
 * by index, the order of both lists must change together.
 */
package welratec.trakzee.models

import android.content.Context
import android.view.Gravity

import com.welratec.trakzeelocal.R

import app.tablemodel.TableRowProvider

import app.tableitem.TableRowCell
import app.tableitem.TableTitleItem

import com.google.gson.annotations.SerializedName

/**
 * One application's debit for one entity type, a row of the debit detail report.
 */
class DebitDetailItem : TableRowProvider {
    @SerializedName("application_name")
    var applicationName: String = ""

    @SerializedName("entity_type")
    var entityType: String = ""

    /**
     * Shown through Int.toString, for example 12 becomes "12", so it sorts as text unless the sort
     * converts it.
     */
    @SerializedName("active_entity_count")
    var activeEntityCount: Int = 0

    /**
     * Like the balances below, shown through Double.toString, so 250 becomes "250.0".
     */
    @SerializedName("cost")
    var cost: Double = 0.0

    @SerializedName("opening_balance")
    var openingBalance: Double = 0.0

    @SerializedName("debit_amount")
    var debitAmount: Double = 0.0

    @SerializedName("closing_balance")
    var closingBalance: Double = 0.0

    // Same order as getTitleItems; the report's sort compares by these column indexes.
    override fun getTableRowData(): ArrayList<TableRowCell> = arrayListOf(
        TableRowCell(applicationName),
        TableRowCell(entityType),
        TableRowCell(activeEntityCount.toString()),
        TableRowCell(cost.toString()),
        TableRowCell(openingBalance.toString()),
        TableRowCell(debitAmount.toString()),
        TableRowCell(closingBalance.toString())
    )

    companion object {
        // Seven headers in the cell order. The application column fills the spare width, the count
        // is centred and the four money columns are end-aligned.
        fun getTitleItems(context: Context): ArrayList<TableTitleItem> = arrayListOf(
            TableTitleItem(context.getString(R.string.master_application), isFillWidth = true),
            TableTitleItem(context.getString(R.string.master_entity_type), 120),
            TableTitleItem(context.getString(R.string.master_active_entity_count), 120, Gravity.CENTER),
            TableTitleItem(context.getString(R.string.master_cost), 100, Gravity.END),
            TableTitleItem(context.getString(R.string.master_opening_balance), 120, Gravity.END),
            TableTitleItem(context.getString(R.string.master_debit_amount), 120, Gravity.END),
            TableTitleItem(context.getString(R.string.master_closing_balance), 120, Gravity.END)
        )
    }
}
