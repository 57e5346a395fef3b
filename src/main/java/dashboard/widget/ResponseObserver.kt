package dashboard.widget

import android.content.Context
import app.utils.AppUtils
import formatting.NumberFormatUtil
import welratec.trakzee.models.AdasDmsEventItem

/**
 * ADAS (id 121) / DMS (id 122) events widget: events per kind; a tap opens the event table.
 */
class ResponseObserver(context: Context) : RowsWidgetView(context) {

    var widgetData: AdasDmsEventItem? = null

    fun bindData(data: AdasDmsEventItem, id: Int) {
        widgetData = data
        showRows(data.widgetHeader, data.chartData.map {
            Row(AppUtils.getLabelFromMemory("3015", it.x), NumberFormatUtil.format(it.y1), data.table)
        })
    }

    fun setEventData(data: AdasDmsEventItem, id: Int) = bindData(data, id)
}
