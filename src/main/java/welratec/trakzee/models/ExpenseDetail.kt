package welratec.trakzee.models

import android.content.Context
import android.view.Gravity

import com.welratec.trakzeelocal.R

import app.tablemodel.TableRowProvider

import app.tableitem.TableRowCell
import app.tableitem.TableTitleItem

import com.google.gson.annotations.SerializedName

/**
 * One expense of the expense detail report: a card and a table row. Which of the fuel, hours and
 * from/to values apply depends on the expense type.
 */
class ExpenseDetail : TableRowProvider {
    @SerializedName("expense_category")
    var expenseCategory: String = ""

    @SerializedName("expense_date")
    var expenseDate: String = ""

    @SerializedName("expense_by")
    var expenseBy: String = ""

    @SerializedName("reference_no")
    var referenceNo: String = ""

    @SerializedName("amount")
    var amount: Double = 0.0

    @SerializedName("currency_unit")
    var currencyUnit: String = ""

    @SerializedName("expense_from")
    var expenseFrom: String = ""

    @SerializedName("expense_to")
    var expenseTo: String = ""

    @SerializedName("work_hour")
    var workHour: String = ""

    @SerializedName("odometer")
    var odometer: Double = 0.0

    @SerializedName("filled_quantity")
    var filledQuantity: String = ""

    @SerializedName("per_liter_cost")
    var perLiterCost: String = ""

    /** Path of the bill, "" for none. */
    @SerializedName("bill_attachment")
    var billAttachment: String = ""

    // Cells are keyed by the JSON key they show; only the columns of alTitleItem are kept, in order.
    override fun getTableRowData(): ArrayList<TableRowCell> {
        val cells = listOf(
            TableRowCell(expenseCategory, key = "expense_category"),
            TableRowCell(expenseDate, key = "expense_date"),
            TableRowCell(amount.toString(), key = "amount"),
            TableRowCell(expenseBy, key = "expense_by"),
            TableRowCell(referenceNo, key = "reference_no"),
            TableRowCell(expenseFrom, key = "expense_from"),
            TableRowCell(expenseTo, key = "expense_to"),
            TableRowCell(workHour, key = "work_hour"),
            TableRowCell(odometer.toString(), key = "odometer"),
            TableRowCell(filledQuantity, key = "filled_quantity"),
            TableRowCell(perLiterCost, key = "per_liter_cost"),
            TableRowCell(billAttachment, key = "bill_attachment")
        ).associateBy { it.key }
        return ArrayList(alTitleItem.mapNotNull { cells[it.key] })
    }

    companion object {
        /** The columns of the latest getTitleItems call, shared by every row. */
        var alTitleItem: ArrayList<TableTitleItem> = arrayListOf()

        /**
         * The category column always comes first; the others follow the order of the report
         * headers whose name is a column key.
         */
        fun getTitleItems(context: Context, headers: List<Header>): ArrayList<TableTitleItem> {
            val titles = listOf(
                TableTitleItem(context.getString(R.string.master_expense_category), key = "expense_category", isFillWidth = true),
                TableTitleItem(context.getString(R.string.master_date), 120, Gravity.CENTER, key = "expense_date"),
                TableTitleItem(context.getString(R.string.master_amount), 100, Gravity.END, key = "amount"),
                TableTitleItem(context.getString(R.string.master_expense_by), 140, key = "expense_by"),
                TableTitleItem(context.getString(R.string.master_reference_no), 120, key = "reference_no"),
                TableTitleItem(context.getString(R.string.master_expense_from), 200, key = "expense_from"),
                TableTitleItem(context.getString(R.string.master_expense_to), 200, key = "expense_to"),
                TableTitleItem(context.getString(R.string.master_work_hour), 100, Gravity.CENTER, key = "work_hour"),
                TableTitleItem(context.getString(R.string.master_odometer), 100, Gravity.END, key = "odometer"),
                TableTitleItem(context.getString(R.string.master_filled_quantity), 100, Gravity.END, key = "filled_quantity"),
                TableTitleItem(context.getString(R.string.master_per_liter_cost), 100, Gravity.END, key = "per_liter_cost"),
                TableTitleItem(context.getString(R.string.master_bill_attachment), 140, Gravity.CENTER, key = "bill_attachment")
            )
            alTitleItem = arrayListOf(titles[0])
            headers.forEach { h -> titles.drop(1).find { it.key == h.name }?.let { alTitleItem.add(it) } }
            return alTitleItem
        }
    }
}
