/*
 * Table adapter for today's reminder rows that colours the text of every cell with one status
 * colour through a cell binder set up in the constructor.
 */
package adapters

import android.content.Context
import androidx.core.content.ContextCompat
import com.welratec.report.overview.FixTableLayout
import com.welratec.trakzeelocal.R
import java.util.ArrayList
import app.table.ReportTableAdapter
import app.tableitem.TableTitleItem
import welratec.trakzee.models.ReminderTodayItem

class ReminderTodayAdapter(
    fixTableLayout: FixTableLayout,
    titles: ArrayList<TableTitleItem>,
    bottomText: ArrayList<TableTitleItem>, cornerText: String
) : ReportTableAdapter<ReminderTodayItem.ReminderData>(fixTableLayout,titles, bottomText, cornerText) {
    /**
     * The colour lookup needs a Context, taken here from the table layout view.
     */
    private var appContext: Context = fixTableLayout.context
    init {

        // The row number and the remaining arguments are ignored, so every cell gets the same text
        // colour.
        setCellBinder { rowNo, textView, _, _ ->
            run {
                textView.setTextColor(ContextCompat.getColor(appContext,R.color.object_status_color1))
            }
        }
    }
}
