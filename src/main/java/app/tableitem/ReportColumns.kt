package app.tableitem

import welratec.trakzee.models.Header

/**
 * The columns of a summary table, which all its rows follow: [titles] picks them from the report's headers, and
 * [cells] gives a row's values under them.
 */
class ReportColumns {
    private var columns: List<TableTitleItem> = emptyList()

    /** The first of [titles] (the row's object) always, then those whose key a header names, in the headers' order. */
    fun titles(headers: List<Header>, vararg titles: TableTitleItem): ArrayList<TableTitleItem> {
        val byKey = titles.drop(1).associateBy { it.key }
        return arrayListOf(titles[0]).apply { headers.mapNotNullTo(this) { byKey[it.name] } }.also { columns = it }
    }

    /** A row's cells: for each column, the value [values] gives under its key. */
    fun cells(vararg values: Pair<String, Any>): ArrayList<TableRowCell> {
        val byKey = values.toMap()
        return columns.mapTo(ArrayList()) { TableRowCell(byKey[it.key].toString(), it.key) }
    }
}
