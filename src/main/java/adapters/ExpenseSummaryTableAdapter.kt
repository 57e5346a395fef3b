package adapters

import app.table.ReportTableAdapter
import app.tableitem.TableTitleItem
import com.welratec.report.overview.FixTableLayout
import welratec.trakzee.models.ExpenseSummaryItem

/**
 * Expense summary table. A tap on an amount cell (every column after the vehicle) reports the
 * amount shown and its row to onItemClick.
 */
class ExpenseSummaryTableAdapter(
    fixTableLayout: FixTableLayout,
    titles: ArrayList<TableTitleItem>,
    bottomText: ArrayList<TableTitleItem>,
    cornerText: String
) : ReportTableAdapter<ExpenseSummaryItem>(fixTableLayout, titles, bottomText, cornerText) {

    var onItemClick: ((expenseAmount: String, item: ExpenseSummaryItem) -> Unit)? = null

    init {
        setRowBinder { row, textViews, _ ->
            val item = getItem(row)
            textViews.drop(1).forEach { textView ->
                textView.setOnClickListener { onItemClick?.invoke(textView.text.toString(), item) }
            }
        }
    }
}
