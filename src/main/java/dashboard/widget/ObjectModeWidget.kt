package dashboard.widget

import android.content.Context
import app.utils.AppUtils
import formatting.NumberFormatUtil
import welratec.trakzee.models.ObjectModeBean

/**
 * Object mode widget (id 19): how many objects are in each mode; a tap opens the mode table.
 */
class ObjectModeWidget(context: Context) : RowsWidgetView(context) {

    var widgetData: ObjectModeBean? = null

    fun setData(data: ObjectModeBean) {
        widgetData = data
        showRows(data.widgetHeader, data.chartData?.chartValue?.map {
            Row(AppUtils.getLabelFromMemory("3015", it.x), NumberFormatUtil.format(it.y1), data.table)
        } ?: emptyList())
    }
}
