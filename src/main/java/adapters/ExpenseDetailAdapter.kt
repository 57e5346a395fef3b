package adapters

import app.table.ReportTableAdapter
import app.tableitem.TableTitleItem
import com.welratec.report.overview.FixTableLayout
import welratec.trakzee.models.ExpenseDetail

/**
 * Expense detail table (not the card adapter app.adapters.ExpenseDetailAdapter). A tap on a cell
 * hands its full text to the listener, e.g. to show a long description.
 */
class ExpenseDetailAdapter(
    fixTableLayout: FixTableLayout,
    titles: ArrayList<TableTitleItem>,
    bottomText: ArrayList<TableTitleItem>,
    cornerText: String
) : ReportTableAdapter<ExpenseDetail>(fixTableLayout, titles, bottomText, cornerText) {

    private var textClickListener: ((String) -> Unit)? = null

    init {
        setRowBinder { _, textViews, _ ->
            textViews.forEach { textView ->
                textView.setOnClickListener { textClickListener?.invoke(textView.text.toString()) }
            }
        }
    }

    fun setOnTextClickListener(listener: (String) -> Unit) {
        textClickListener = listener
    }
}
