package dashboard.widget

import android.content.Context
import welratec.trakzee.models.ActiveCyviLixBean

/**
 * Active e-lock status widget (id 100): objects per lock status; a tap reports the status index.
 */
class ElockStatusWidget(context: Context) : RowsWidgetView(context) {

    var widgetData: ActiveCyviLixBean? = null
    var onStatusClick: ((Int) -> Unit)? = null

    fun setData(data: ActiveCyviLixBean) {
        widgetData = data
        showRows(data.widgetHeader, chartRows(data.chartData)) { onStatusClick?.invoke(it) }
    }

    @JvmName("setOnStatusClickListener")
    fun setOnStatusClick(listener: (Int) -> Unit) {
        onStatusClick = listener
    }
}
