package adapters

import app.table.ReportTableAdapter
import app.tableitem.TableTitleItem
import com.welratec.report.overview.FixTableLayout
import welratec.trakzee.models.IgnitionDetailItem

/**
 * The ignition detail table. A tap on a row's start or end location hands the trip to the
 * listener, which shows it on the map.
 */
class IgnitionTableAdapter(
    fixTableLayout: FixTableLayout,
    titles: ArrayList<TableTitleItem>,
    bottomTexts: ArrayList<TableTitleItem>,
    cornerText: String,
    private val listener: OnItemMapClickListener
) : ReportTableAdapter<IgnitionDetailItem>(fixTableLayout, titles, bottomTexts, cornerText) {

    interface OnItemMapClickListener {
        fun onItemMapClick(item: IgnitionDetailItem)
    }

    init {
        setCellBinder { row, textView, _, column ->
            val key = titles.getOrNull(column)?.key
            if (key == IgnitionDetailItem.START_LOCATION || key == IgnitionDetailItem.END_LOCATION) {
                textView.setOnClickListener { listener.onItemMapClick(getItem(row)) }
            }
        }
    }
}
