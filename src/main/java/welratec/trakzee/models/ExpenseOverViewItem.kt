/*
 * Holds the expense list answer as parsed by Gson: the expenses and the date pattern the table
 * uses for their dates. Each Expense is a table row of ten cells in the order of its
 * getTitleItems, with three cells left empty for the table to fill from the epoch dates and the
 * attachment. It is Serializable so the edit screen can receive it whole.
 */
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
 * The expense list: its rows and the date pattern their dates are shown with.
 */
class ExpenseOverViewItem {
    /**
     * Kept when the answer has no date_format, since Gson keeps the constructor default for a
     * missing key.
     */
    @SerializedName("date_format")
    var dateFormat: String = "dd-MM-yyyy"

    @SerializedName("expense")
    var expense: ArrayList<Expense> = arrayListOf()

    /**
     * One saved expense: a table row and the edit screen's "dataItem". Dates are epoch
     * milliseconds (0 when none).
     */
    class Expense : Serializable, TableRowProvider {
        // Identifies the saved expense; it has no table column.
        @SerializedName("expense_id")
        var expenseId: Int = 0

        // Text ids defaulting to "0", unlike vehicleId and the other ids, which are Ints.
        @SerializedName("company_id")
        var companyId: String = "0"

        @SerializedName("branch_id")
        var branchId: String = "0"

        @SerializedName("vehicle_id")
        var vehicleId: Int = 0

        @SerializedName("vehicle_name")
        var vehicleName: String = ""

        @SerializedName("category_id")
        var categoryId: Int = 0

        @SerializedName("category")
        var category: String = ""

        @SerializedName("type_id")
        var typeId: Int = 0

        @SerializedName("type")
        var type: String = ""

        @SerializedName("sub_type_id")
        var subTypeId: Int = 0

        @SerializedName("expense_sub_type")
        var expenseSubType: String = ""

        @SerializedName("expense_from")
        var expenseFrom: Long = 0

        @SerializedName("expense_to")
        var expenseTo: Long = 0

        @SerializedName("expense_added_by")
        var expenseAddedBy: String = ""

        // Turned to text by Double.toString, so 1500 gives "1500.0" and 12000000 gives "1.2E7".
        @SerializedName("amount")
        var amount: Double = 0.0

        @SerializedName("reference_number")
        var referenceNumber: String = ""

        @SerializedName("description")
        var description: String = ""

        // odometer, engineHour, filledLiter and the category, type and sub type ids have no table
        // column; they go with the object to the edit screen.
        @SerializedName("odometer")
        var odometer: Double = 0.0

        @SerializedName("engine_hour")
        var engineHour: Double = 0.0

        @SerializedName("filled_liter")
        var filledLiter: Double = 0.0

        /** Path of the attached file, "" for none. */
        @SerializedName("attachment")
        var attachment: String = ""

        /**
         * Same order as getTitleItems. The table writes the date cells (3, 4) with its date
         * pattern and draws the attachment cell (9).
         */
        override fun getTableRowData(): ArrayList<TableRowCell> = arrayListOf(
            TableRowCell(vehicleName),
            TableRowCell(category),
            TableRowCell(type),
            TableRowCell(""),
            TableRowCell(""),
            TableRowCell(expenseAddedBy),
            TableRowCell(amount.toString()),
            TableRowCell(referenceNumber),
            TableRowCell(description),
            TableRowCell("")
        )

        companion object {
            // Ten titles matching the ten cells; the vehicle column fills the width, the two dates
            // and the attachment are centred, and the amount is right-aligned.
            fun getTitleItems(context: Context): ArrayList<TableTitleItem> = arrayListOf(
                TableTitleItem(context.getString(R.string.vehicle), isFillWidth = true),
                TableTitleItem(context.getString(R.string.master_expense_category), 120),
                TableTitleItem(context.getString(R.string.master_expense_type), 140),
                TableTitleItem(context.getString(R.string.master_expense_from), 120, Gravity.CENTER),
                TableTitleItem(context.getString(R.string.master_expense_to), 120, Gravity.CENTER),
                TableTitleItem(context.getString(R.string.master_expense_by), 140),
                TableTitleItem(context.getString(R.string.master_amount), 100, Gravity.END),
                TableTitleItem(context.getString(R.string.master_reference_no), 120),
                TableTitleItem(context.getString(R.string.master_description), 200),
                TableTitleItem(context.getString(R.string.master_bill_attachment), 100, Gravity.CENTER)
            )
        }
    }
}
