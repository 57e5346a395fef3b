package adapters

import app.table.ReportTableAdapter
import app.tableitem.TableTitleItem
import com.welratec.report.overview.FixTableLayout
import welratec.trakzee.models.AcMisusedDetailItem

/**
 * The AC misuse detail table. A tap on a row's location hands the period to the listener, which
 * shows it on the map.
 */
class AcMisusedDetailTableAdapter(
    fixTableLayout: FixTableLayout,
    titles: ArrayList<TableTitleItem>,
    bottomTexts: ArrayList<TableTitleItem>,
    cornerText: String,
    private val listener: ItemClickListener
) : ReportTableAdapter<AcMisusedDetailItem>(fixTableLayout, titles, bottomTexts, cornerText) {

    interface ItemClickListener {
        fun onMapClick(item: AcMisusedDetailItem)
    }

    init {
        setCellBinder { row, textView, _, column ->
            if (titles.getOrNull(column)?.key == "location") {
                textView.setOnClickListener { listener.onMapClick(getItem(row)) }
            }
        }
    }
}
