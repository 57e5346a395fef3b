package app.tableitem

/**
 * One cell of a report table row: the text shown and the key of the column it belongs to.
 */
class TableRowCell(val value: String, val key: String = "")
