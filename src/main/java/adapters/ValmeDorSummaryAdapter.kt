/*
 * Gives the violations column of a ValmeDor summary table, built by ReportTableAdapter, a click
 * that passes the row's item to ReportScreen.openViolations.
 */
package adapters

import com.welratec.report.overview.FixTableLayout
import java.util.ArrayList
import app.table.ReportTableAdapter
import app.tableitem.TableTitleItem
import valmedor.summary.ReportScreen
import welratec.trakzee.models.ValmeDorSummaryItem

/**
 * Eco-driving summary table: a tap on the violations column opens the driver's violations.
 */
class ValmeDorSummaryAdapter(
    tableLayout: FixTableLayout,
    mTitle: ArrayList<TableTitleItem>,
    alBottomText: ArrayList<TableTitleItem>, cornerText: String,
    private val screen: ReportScreen,
) :
    ReportTableAdapter<ValmeDorSummaryItem.ValmeDorSummary>(tableLayout, mTitle, alBottomText, cornerText) {
    init {
        // Looked up once here, so titles changed later are not seen; it is -1 when no title has
        // the key "violations", and then rows get no click at all.
        val violationsIndex = mTitle.indexOfFirst { it.key == "violations" }
        setRowBinder { rowNo, alTv, _ ->
            if (violationsIndex >= 0) {
                val item = getItem(rowNo)
                alTv[violationsIndex].setOnClickListener { screen.openViolations(item) }
            }
        }
    }
}
