/*
 * Extends ReportTableAdapter with no bottom texts. A cell binder finds the acknowledge column by
 * each column's title key, then colors it and wires the tap.
 */
package adapters

import androidx.core.content.ContextCompat
import app.table.ReportTableAdapter
import app.tableitem.TableTitleItem
import com.welratec.report.overview.FixTableLayout
import com.welratec.trakzeelocal.R
import welratec.trakzee.models.ReminderStatusReportItem

/**
 * Reminder status table. A tap on a row's "ack_reminder" cell asks the listener to acknowledge
 * that reminder.
 */
class ReminderStatusAdapter(
    fixTableLayout: FixTableLayout,
    private val titles: ArrayList<TableTitleItem>,
    cornerText: String,
    private val listener: ReminderListener
) : ReportTableAdapter<ReminderStatusReportItem>(fixTableLayout, titles, ArrayList(), cornerText) {

    interface ReminderListener {
        fun onAckRequested(item: ReminderStatusReportItem)
    }

    init {
        setCellBinder { row, textView, _, column ->
            if (titles.getOrNull(column)?.key == "ack_reminder") {
                textView.setTextColor(ContextCompat.getColor(fixTableLayout.context, R.color.colorPrimary))
                // getItem(row) runs when the cell is tapped, so it returns the item at that row at
                // that moment.
                textView.setOnClickListener { listener.onAckRequested(getItem(row)) }
            }
        }
    }
}
