package dashboard.widget

import android.content.Context
import app.callback.FilterSelectionCallback
import welratec.trakzee.models.ElockViolationBean

/**
 * E-lock violation widget (id 102): violations per kind within the chosen date range.
 */
class ElockViolationWidget(context: Context, callback: FilterSelectionCallback? = null) :
    RowsWidgetView(context, callback) {

    var widgetData: ElockViolationBean? = null

    fun bind(data: ElockViolationBean) {
        widgetData = data
        showRows(data.widgetHeader, chartRows(data.chartData))
    }

    fun setViolationData(data: ElockViolationBean) = bind(data)
}
