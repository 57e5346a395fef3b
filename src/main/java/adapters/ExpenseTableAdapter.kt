/*
 * Binds ExpenseOverViewItem.Expense rows into a FixTableLayout report table through
 * ReportTableAdapter. The init block registers ExpenseRowBinder, which is invoked for each row
 * with that row's text and image views. The binder formats the from and to dates with dateFormat
 * and shows "--" when a date or attachment is missing. Taps on the attachment icon go to the
 * optional listener. Set dateFormat before rows bind, because the binder reads it on every bind.
 */
package adapters

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.welratec.report.overview.FixTableLayout
import com.welratec.trakzeelocal.R
import app.utils.DateUtils
import app.table.ReportTableAdapter
import app.tableitem.TableTitleItem
import welratec.trakzee.models.ExpenseOverViewItem

class ExpenseTableAdapter(
    fixTableLayout: FixTableLayout,
    titles: ArrayList<TableTitleItem>,
    bottomText: ArrayList<TableTitleItem>,
    cornerText: String,
    private val listener: OnItemClickListener?
) : ReportTableAdapter<ExpenseOverViewItem.Expense>(fixTableLayout, titles, bottomText, cornerText) {

    /**
     * This pattern is passed to DateUtils.formatDate when each row binds, so a change only shows
     * on rows bound afterwards.
     */
    var dateFormat = ""

    init {
        setRowBinder(ExpenseRowBinder())
    }

    interface OnItemClickListener {
        fun onItemClick(item: ExpenseOverViewItem.Expense)
    }

    /**
     * Column positions are fixed: indexes 3 and 4 hold the from and to dates, and index 9 holds
     * the attachment text and icon.
     */
    private inner class ExpenseRowBinder : (Int, ArrayList<TextView>, ArrayList<ImageView>) -> Unit {

        override fun invoke(rowIndex: Int, row: ArrayList<TextView>, rowImage: ArrayList<ImageView>) {
            val item = getItem(rowIndex)
            val expenseFrom = row[3]
            val expenseTo = row[4]
            // A timestamp of zero or less counts as no date and shows "--" instead of a formatted
            // value.
            if (item.expenseFrom > 0L) {
                expenseFrom.text = DateUtils.formatDate(dateFormat, item.expenseFrom)
            } else {
                expenseFrom.text = "--"
            }

            if (item.expenseTo > 0L) {
                expenseTo.text = DateUtils.formatDate(dateFormat, item.expenseTo)
            } else {
                expenseTo.text = "--"
            }

            val downloadView = row[9]
            val fileImg = rowImage[9]
            // An empty attachment shows "--" and hides the icon. Otherwise setStatus applies the
            // download drawable to the icon and text.
            if (item.attachment.equals("", ignoreCase = true)) {
                downloadView.text = "--"
                downloadView.visibility = View.VISIBLE
                fileImg.visibility = View.GONE
            } else {
                setStatus(R.drawable.ic_file_download, fileImg, downloadView)
            }
            // The click listener is attached even when the icon is hidden, and only the icon
            // responds, not the text.
            fileImg.setOnClickListener { v -> openItem(item, v) }
        }

        private fun openItem(item: ExpenseOverViewItem.Expense, view: View) {
            // The listener is optional, so with null, taps on the icon do nothing.
            listener?.onItemClick(item)
        }
    }

}
