package app.reports

import app.dialogs.BaseRecyclerAdapter
import app.table.ReportTableAdapter
import app.tableitem.TableTitleItem
import app.tablemodel.TableRowProvider
import com.welratec.report.overview.FixTableLayout
import welratec.trakzee.models.Header

/**
 * What a report screen supplies to [BaseReportFragment] and [BaseReportDetailActivity]: its ids and
 * titles, the table's columns, the table and card adapters, the row click and the data load.
 */
interface ReportAdapterHost<T : TableRowProvider> {

    /** The server screen id of the report (headers, vehicles and view mode are kept per id). */
    fun getReportId(): String

    /** The report's key, sent as the screen type of the header request and used for analytics. */
    fun getReportKey(): String = ""

    /** The screen's title (toolbar, export title). */
    fun getScreenTitle(): String = ""

    /** The text of the table's corner cell (title of the fixed first column). */
    fun getCornerText(): String = ""

    /** The table's column titles for the shown headers, in header order. */
    fun buildTitleItems(headers: List<Header>): ArrayList<TableTitleItem>

    fun createTableAdapter(
        fixTableLayout: FixTableLayout,
        titleItems: ArrayList<TableTitleItem>,
        bottomTextItems: ArrayList<TableTitleItem>,
        cornerText: String
    ): ReportTableAdapter<T> = ReportTableAdapter(fixTableLayout, titleItems, bottomTextItems, cornerText)

    /** The card (list) view's adapter; null when the report has no card view. */
    fun createAdapter(): BaseRecyclerAdapter<T, *>? = null

    fun onItemClick(item: T) {}

    /** Requests the report's data for the current range and filter. */
    fun loadData()
}
