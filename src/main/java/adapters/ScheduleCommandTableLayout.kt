/*
 * Binds the schedule command report table, adding to each row an icon in column 5 that hands the
 * row's item to ScheduleCommandListener.
 */
package adapters

import android.util.TypedValue
import app.table.ReportTableAdapter
import com.welratec.report.overview.FixTableLayout
import com.welratec.trakzeelocal.R
import app.tableitem.TableTitleItem
import welratec.trakzee.models.ScheduleCommandItem

class ScheduleCommandTableLayout(
    fixTableLayout: FixTableLayout,
    titles: ArrayList<TableTitleItem>,
    bottomText: ArrayList<TableTitleItem>,
    cornerText: String,
    private val listener: ScheduleCommandListener
) : ReportTableAdapter<ScheduleCommandItem>(fixTableLayout, titles, bottomText, cornerText) {
    private val context = fixTableLayout.context

    interface ScheduleCommandListener {
        fun onScheduleCommandClick(item: ScheduleCommandItem)
    }

    init {
        // Column 5 shows a 20dp history icon that opens the command details
        setRowBinder { i, textViews, imageViews ->
            val item = getItem(i)
            setStatus(R.drawable.ic_history, imageViews[5], textViews[5])
            // Converts 20dp to pixels for this screen, for example 40 pixels at a density of 2.
            imageViews[5].layoutParams.height =
                TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 20f,
                    context.resources.displayMetrics
                ).toInt()
            // The height is set on the existing layout params, so a new layout pass is requested
            // for it to take effect.
            imageViews[5].requestLayout()
            imageViews[5].setOnClickListener { listener.onScheduleCommandClick(item) }
        }
    }
}
