/*
 * Lays out diagnostic rows of DtcVehicleItem.DtcData.DtcSecondLevel in a fixed report table with
 * the given titles, bottom row and corner text.
 */
package adapters

import com.welratec.report.overview.FixTableLayout
import app.tableitem.TableTitleItem
import app.table.ReportTableAdapter
import welratec.trakzee.models.DtcVehicleItem

class DtcTableAdapter(
        fixTableLayout: FixTableLayout,
        titles: ArrayList<TableTitleItem>,
        bottomText: ArrayList<TableTitleItem>,
        cornerText: String
) :
        ReportTableAdapter<DtcVehicleItem.DtcData.DtcSecondLevel>(
                fixTableLayout,
                titles,
                bottomText,
                cornerText
        ) {

    init {
        // Each row writes only the item's description, into the second text view.
        setRowBinder { position, textViews, imageViews ->
            val item = getItem(position)
            textViews[1].text = item.description
        }
    }


}
