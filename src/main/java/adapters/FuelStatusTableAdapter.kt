/*
 * Binds fuel status rows. Every cell's text gets the object status colour, column 6 shows the last
 * data time, and column 1 gets a vehicle icon chosen from the vehicle type and status, sized to 20
 * dp square.
 */
package adapters

import android.content.Context
import android.util.TypedValue
import androidx.core.content.ContextCompat
import com.welratec.report.overview.FixTableLayout
import com.welratec.trakzeelocal.R
import app.table.ReportTableAdapter
import app.tableitem.TableTitleItem
import app.utils.AppPreferences
import app.utils.AppUtils
import app.utils.DateUtils
import app.utils.MarkerIconFactory
import welratec.trakzee.models.FuelStatusItem

class FuelStatusTableAdapter(
    fixTableLayout: FixTableLayout,
    titles: ArrayList<TableTitleItem>,
    bottomText: ArrayList<TableTitleItem>,
    cornerText: String
) :
    ReportTableAdapter<FuelStatusItem>(fixTableLayout, titles, bottomText, cornerText) {

    private val context: Context = fixTableLayout.context
    private val statusIconHelper = MarkerIconFactory(context)
    private val dateTimeHelper = AppPreferences.getInstance(fixTableLayout.context)

    init {
        setCellBinder { _, textView, _, _ ->
            textView.setTextColor(ContextCompat.getColor(context, R.color.object_status_color1))
        }
        setRowBinder { row, dataTextViews, dataImageViews ->
            val item: FuelStatusItem = getItem(row)
            val imageView = dataImageViews[1]
            val textView1 = dataTextViews[1]
            val textView2 = dataTextViews[6]
            // A non-zero millisecond timestamp is formatted with the saved date format, a space,
            // and a 24-hour or 12-hour time pattern, chosen by whether the time format equals "24
            // hour". A zero timestamp falls back to the raw lastDataTime string.
            textView2.text =
                if (item.lastDataTimeMilli != 0L) DateUtils.formatDate(
                    dateTimeHelper.dateFormat +
                            " " +
                            AppUtils.getTimePattern(dateTimeHelper.getTimeFormat() == "24 hour")
                    , item.lastDataTimeMilli
                ) else item.lastDataTime

            setStatus(
                statusIconHelper.getVehicleIcon(item.vehicleType, item.status), imageView, textView1
            )
            // The size is set in pixels from 20 dp, for example 60 px at density 3.0, and
            // requestLayout applies it.
            imageView.layoutParams.height = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 20F, context.resources.displayMetrics
            ).toInt()
            imageView.layoutParams.width = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 20F, context.resources.displayMetrics
            ).toInt()
            imageView.requestLayout()

        }
    }
}
