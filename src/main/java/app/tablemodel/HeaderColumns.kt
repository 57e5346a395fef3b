package app.tablemodel

import app.tableitem.TableRowCell
import app.tableitem.TableTitleItem
import welratec.trakzee.models.Header

/**
 * The columns of a report: the first of [titles] always, then each title whose key a report header
 * names, in the headers' order.
 */
fun headerColumns(headers: List<Header>, vararg titles: TableTitleItem): ArrayList<TableTitleItem> =
    arrayListOf(titles[0]).apply { headers.forEach { h -> titles.drop(1).find { it.key == h.name }?.let { add(it) } } }

/** A row's cells in the order of [columns], from its values by column key. */
fun rowCells(columns: List<TableTitleItem>, vararg values: Pair<String, Any>): ArrayList<TableRowCell> =
    values.toMap().let { byKey -> columns.mapTo(ArrayList()) { TableRowCell(byKey[it.key]?.toString().orEmpty(), it.key) } }
