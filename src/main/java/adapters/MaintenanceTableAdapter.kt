/*
 * Fills a report table with MaintenanceDetailItem rows and adds two binders at construction: every
 * cell's text gets one colour, and each row's fourth column is replaced by a status phrase.
 */
package adapters

import android.content.Context
import androidx.core.content.ContextCompat
import app.tableitem.TableTitleItem
import app.table.ReportTableAdapter
import com.welratec.report.overview.FixTableLayout
import com.welratec.trakzeelocal.R
import welratec.trakzee.models.MaintenanceDetailItem

class MaintenanceTableAdapter(
    tableLayout: FixTableLayout,
    mTitle: ArrayList<TableTitleItem>,
    alBottomText: ArrayList<TableTitleItem>,
    cornerText: String
) : ReportTableAdapter<MaintenanceDetailItem>(tableLayout, mTitle, alBottomText, cornerText) {

    private val context: Context = tableLayout.context

    init {

        setCellBinder { _, textView, _, _ ->
            textView.setTextColor(ContextCompat.getColor(context, R.color.object_status_color1))
        }

        setRowBinder{ position, textViews, _ ->
            val item = getItem(position)
            // Index 3 is set from isVehicleInMaintenance, overwriting what the table put in that
            // column.
            textViews[3].setText(if(item.isVehicleInMaintenance) "Vehicle In Maintenance" else "Vehicle Out of Maintenance")
        }
    }


}
