/*
 * Binds fuel usage detail rows into a fixed report table, customizing only the twelfth column.
 * Items flagged to show a path get a 20 dp draw-path icon there, and all other items get "--"
 * text. A click on that icon cell passes the row's item to the optional listener. The row binder
 * is registered in the constructor and runs for each row as the table binds it.
 */
package adapters

import android.util.TypedValue
import com.welratec.report.overview.FixTableLayout
import com.welratec.trakzeelocal.R
import app.utils.AppPreferences
import app.tableitem.TableTitleItem
import app.table.ReportTableAdapter
import welratec.trakzee.models.FuelUsageDetailItem

/**
 * Fuel usage report table whose twelfth column shows a clickable draw-path icon for items that have a path.
 */
class FuelUsageTableAdapter(
    fixTableLayout: FixTableLayout,
    titles: ArrayList<TableTitleItem>,
    bottomText: ArrayList<TableTitleItem>,
    cornerText: String,
    private val clickListener: OnFuelItemClickListener?,
) :
    ReportTableAdapter<FuelUsageDetailItem>(
        fixTableLayout,
        titles,
        bottomText,
        cornerText,
    ) {

    init {
        AppPreferences.getInstance(fixTableLayout.context)
    }

    private val context = fixTableLayout.context

    init {
        setRowBinder { position, textViews, imageViews ->
            val item = this.getItem(position)
            // Index 11 is the twelfth column, the only cell this binder changes; the other cells
            // are left to the base adapter.
            val iconShowMap = imageViews[11]
            val txtMap = textViews[11]
            if (item.isShowPath) {
                setStatus(R.drawable.ic_draw_path, iconShowMap, txtMap)
                // Converts 20 dp to pixels for the current screen density, for example 40 px at a
                // density of 2.0.
                iconShowMap.layoutParams.height =
                    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20f, context.resources.displayMetrics).toInt()
                iconShowMap.layoutParams.width =
                    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20f, context.resources.displayMetrics).toInt()
                // The layout params are changed in place, so a new layout pass is requested for
                // the new size to take effect.
                iconShowMap.requestLayout()
            } else {
                txtMap.text = "--"
            }

            // The listener is attached to every row, including rows without a path; a null
            // listener makes the click do nothing.
            iconShowMap.setOnClickListener { clickListener?.onItemClick(item) }
        }
    }

    interface OnFuelItemClickListener {
        fun onItemClick(item: FuelUsageDetailItem)
    }
}
