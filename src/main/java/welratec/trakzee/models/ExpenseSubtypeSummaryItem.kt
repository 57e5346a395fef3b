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
 * The total of one expense sub type: a row of the category-wise expense summary and the detail
 * screen's "serialObject".
 */
class ExpenseSubtypeSummaryItem : Serializable, TableRowProvider {
    @SerializedName("company")
    var company: String = ""

    @SerializedName("branch")
    var branch: String = ""

    @SerializedName("expense_category_id")
    var expenseCategoryId: Int = 0

    /** Ids of the row's company, branch, type and sub type: the detail screen's request. */
    @SerializedName("company_id")
    var companyId: Int = 0

    @SerializedName("branch_id")
    var branchId: Int = 0

    @SerializedName("expense_type_id")
    var expenseTypeId: Int = 0

    @SerializedName("sub_type_id")
    var subTypeId: Int = 0

    @SerializedName("expense_category")
    var expenseCategory: String = ""

    @SerializedName("expense_type")
    var expenseType: String = ""

    @SerializedName("sub_type")
    var subType: String = ""

    @SerializedName("total_expense")
    var totalExpense: String = ""

    // Cells are keyed by the JSON key they show; only the columns of alTitleItem are kept, in order.
    override fun getTableRowData(): ArrayList<TableRowCell> {
        val cells = listOf(
            TableRowCell(company, key = "company"),
            TableRowCell(branch, key = "branch"),
            TableRowCell(expenseCategory, key = "expense_category"),
            TableRowCell(expenseType, key = "expense_type"),
            TableRowCell(subType, key = "sub_type"),
            TableRowCell(totalExpense, key = "total_expense")
        ).associateBy { it.key }
        return ArrayList(alTitleItem.mapNotNull { cells[it.key] })
    }

    companion object {
        /** The columns of the latest getTitleItems call, shared by every row and the exports. */
        var alTitleItem: ArrayList<TableTitleItem> = arrayListOf()

        /**
         * The company column always comes first; the others follow the order of the report
         * headers whose name is a column key.
         */
        fun getTitleItems(context: Context, headers: List<Header>): ArrayList<TableTitleItem> {
            val titles = listOf(
                TableTitleItem(context.getString(R.string.company), key = "company", isFillWidth = true),
                TableTitleItem(context.getString(R.string.branch), 140, key = "branch"),
                TableTitleItem(context.getString(R.string.master_expense_category), 140, key = "expense_category"),
                TableTitleItem(context.getString(R.string.master_expense_type), 140, key = "expense_type"),
                TableTitleItem(context.getString(R.string.master_sub_type), 140, key = "sub_type"),
                TableTitleItem(context.getString(R.string.master_total_expense), 120, Gravity.END, key = "total_expense")
            )
            alTitleItem = arrayListOf(titles[0])
            headers.forEach { h -> titles.drop(1).find { it.key == h.name }?.let { alTitleItem.add(it) } }
            return alTitleItem
        }
    }
}
