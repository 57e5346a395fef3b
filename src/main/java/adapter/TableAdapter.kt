/*
 * Wraps a ReportTableAdapter built with no bottom texts and an empty corner text, and feeds it Row
 * objects that turn each list of TableData into display cells. Nothing shows until setData is
 * called. The cell binder set up at construction looks the cell up again on every bind and styles
 * it. Click handlers read actionListener only when tapped, so setOnActionListener may come before
 * or after setData.
 */
package adapter

import android.graphics.Color
import android.graphics.Typeface
import app.table.ReportTableAdapter
import app.tableitem.TableRowCell
import app.tableitem.TableTitleItem
import app.tablemodel.TableRowProvider
import com.welratec.report.overview.FixTableLayout
import welratec.trakzee.models.FormData
import welratec.trakzee.models.Table
import welratec.trakzee.models.TableData

/**
 * Shows a dashboard widget's detail table (rows of [TableData] cells) in a FixTableLayout. A tap
 * on a clickable cell reports (row, the cell's table, canMultilineReview, isReview, the cell's
 * form) to the action listener.
 */
class TableAdapter(fixTableLayout: FixTableLayout, titles: ArrayList<TableTitleItem>) {

    class Row(val cells: ArrayList<TableData>) : TableRowProvider {
        /**
         * Each cell's value becomes one TableRowCell in the same order, so column i of the table
         * shows cells[i].
         */
        override fun getTableRowData(): ArrayList<TableRowCell> = ArrayList(cells.map { TableRowCell(it.value) })
    }

    private val table = ReportTableAdapter<Row>(fixTableLayout, titles, ArrayList(), "")
    private var actionListener: ((Int, Table, Boolean, Boolean, FormData) -> Unit)? = null

    init {
        // A column past the end of a row's cells returns early, leaving that view as the base
        // adapter bound it.
        table.setCellBinder { row, textView, _, column ->
            val cell = table.getItem(row).cells.getOrNull(column) ?: return@setCellBinder
            if (cell.valueColor.isNotEmpty()) {
                // Color.parseColor throws on a string it cannot parse, and runCatching then leaves
                // the text's current color in place.
                runCatching { textView.setTextColor(Color.parseColor(cell.valueColor)) }
            }
            textView.setTypeface(null, if (cell.isBold) Typeface.BOLD else Typeface.NORMAL)
            if (cell.isClickable) {
                textView.setOnClickListener {
                    // A missing table or form is replaced by a fresh default, so the listener
                    // never receives null.
                    actionListener?.invoke(
                        row, cell.table ?: Table(), cell.canMultilineReview, cell.isReview, cell.formData ?: FormData()
                    )
                }
            } else {
                // A recycled view may still hold the listener of a clickable cell, so it is
                // removed here.
                textView.setOnClickListener(null)
            }
        }
    }

    fun setData(rows: ArrayList<ArrayList<TableData>>) {
        table.setData(rows.map { Row(it) })
    }

    fun setOnActionListener(listener: (Int, Table, Boolean, Boolean, FormData) -> Unit) {
        actionListener = listener
    }
}
