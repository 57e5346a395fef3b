package dashboard.widget

import android.content.Context
import app.callback.FilterSelectionCallback
import welratec.trakzee.models.DistanceClassificationBean

/**
 * Distance classification widget (id 16): how many objects drove within each distance band.
 */
class DistanceClassificationDashboardWidget(context: Context, callback: FilterSelectionCallback? = null) :
    RowsWidgetView(context, callback) {

    var widgetData: DistanceClassificationBean? = null

    fun setData(data: DistanceClassificationBean) {
        widgetData = data
        showRows(data.widgetHeader, chartRows(data.chartData))
    }
}
