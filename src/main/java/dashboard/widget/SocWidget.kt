package dashboard.widget

import android.content.Context
import welratec.trakzee.models.DashboardSOCBean

/**
 * Battery state-of-charge widget (id 87): how many vehicles are within each charge band.
 */
class SocWidget(context: Context) : RowsWidgetView(context) {

    var widgetData: DashboardSOCBean? = null

    fun bindData(data: DashboardSOCBean, id: Int) {
        widgetData = data
        showRows(data.widgetHeader, chartRows(data.chartData))
    }

    fun setSocData(data: DashboardSOCBean, id: Int) = bindData(data, id)
}
