package welratec.trakzee.models

import com.google.gson.annotations.SerializedName

/**
 * The expense detail report of one vehicle and category.
 */
class ExpenseDetailItem {
    @SerializedName("expense_detail")
    var expenseDetail: ArrayList<ExpenseDetail> = arrayListOf()
}
