package dashboard.widget

import android.content.Context
import app.callback.FilterSelectionCallback
import welratec.trakzee.models.DashboardFleetUsageBean

/**
 * Fleet usage widget (id 2): one row per usage figure of the chosen date range.
 */
class FleetUsageDashboardWidget(context: Context, callback: FilterSelectionCallback? = null) :
    RowsWidgetView(context, callback) {

    var widgetData: DashboardFleetUsageBean? = null

    fun setData(data: DashboardFleetUsageBean) {
        widgetData = data
        showRows(data.widgetHeader, widgetRows(data.widgetData))
    }
}
