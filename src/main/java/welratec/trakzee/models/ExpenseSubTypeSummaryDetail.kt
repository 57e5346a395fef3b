/*
 * Holds the expense rows behind one category-wise summary row; the outer class declares no fields,
 * so only the nested item carries data. Each item is a six-cell table row whose cells follow the
 * order of its six title items.
 */
package welratec.trakzee.models

import android.content.Context
import android.view.Gravity
import app.tableitem.TableRowCell
import app.tableitem.TableTitleItem
import app.tablemodel.TableRowProvider
import com.google.gson.annotations.SerializedName
import com.welratec.trakzeelocal.R

/**
 * The expense sub type detail answer: the expenses behind one row of the category-wise summary.
 */
class ExpenseSubTypeSummaryDetail {
    /** One expense: a row of the category-wise expense detail table. */
    class ExpenseSubtypeSummaryDetailItem : TableRowProvider {
        @SerializedName("expense_date")
        var expenseDate: String = ""

        @SerializedName("vehicle")
        var vehicle: String = ""

        /**
         * Text as sent, so the cell gets the amount exactly as the answer formats it.
         */
        @SerializedName("amount")
        var amount: String = ""

        @SerializedName("expense_by")
        var expenseBy: String = ""

        @SerializedName("reference_no")
        var referenceNo: String = ""

        @SerializedName("description")
        var description: String = ""

        /**
         * Cells are positional: changing this order needs the same change in getTitleItems.
         */
        override fun getTableRowData(): ArrayList<TableRowCell> = arrayListOf(
            TableRowCell(expenseDate),
            TableRowCell(vehicle),
            TableRowCell(amount),
            TableRowCell(expenseBy),
            TableRowCell(referenceNo),
            TableRowCell(description)
        )

        companion object {
            // Unlike the other tables in these models, the last column, description, fills the
            // width, while the date comes first at a fixed 120.
            fun getTitleItems(context: Context): ArrayList<TableTitleItem> = arrayListOf(
                TableTitleItem(context.getString(R.string.master_date), 120),
                TableTitleItem(context.getString(R.string.master_vehicle), 140),
                TableTitleItem(context.getString(R.string.master_amount), 100, Gravity.END),
                TableTitleItem(context.getString(R.string.master_expense_by), 140),
                TableTitleItem(context.getString(R.string.master_reference_no), 120),
                TableTitleItem(context.getString(R.string.master_description), 200, isFillWidth = true)
            )
        }
    }
}
