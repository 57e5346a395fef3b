/*
 * A ReportTableAdapter whose cell binder fills in the failure reason column and makes every cell
 * visible on each bind.
 */
package adapters

import android.view.View
import app.table.ReportTableAdapter
import app.tableitem.TableTitleItem
import com.welratec.report.overview.FixTableLayout
import welratec.trakzee.models.ScheduleCommandHistoryItem

/**
 * The executions of a scheduled command; an empty failure reason shows "--".
 */
class ScheduleCommandHistoryAdapter(
    fixTableLayout: FixTableLayout,
    titles: ArrayList<TableTitleItem>,
    bottomText: ArrayList<TableTitleItem>,
    cornerText: String
) : ReportTableAdapter<ScheduleCommandHistoryItem>(fixTableLayout, titles, bottomText, cornerText) {

    init {
        setCellBinder { _, textView, _, column ->
            if (column == REASON_COLUMN && textView.text.isNullOrEmpty()) textView.text = "--"
            // Set on every cell at every bind, whatever its column.
            textView.visibility = View.VISIBLE
        }
    }

    private companion object {
        /**
         * Zero-based index, so the reason is the third column.
         */
        const val REASON_COLUMN = 2
    }
}
