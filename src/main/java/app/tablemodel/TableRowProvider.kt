package app.tablemodel

import app.tableitem.TableRowCell

/**
 * A report row: its cells in the order of the table's column titles.
 */
interface TableRowProvider {
    fun getTableRowData(): ArrayList<TableRowCell>
}
