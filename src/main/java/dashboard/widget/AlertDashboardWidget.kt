package dashboard.widget

import android.content.Context
import com.welratec.trakzeelocal.R
import welratec.trakzee.models.WidgetBean

/**
 * Alerts widget (category 3): one row per chosen alert sub-widget (over speed, SOS, …), in the
 * order of [setWidgetIds]; each sub-widget's data is kept in [htWidgetData] by its widget id.
 */
open class AlertDashboardWidget(context: Context, private val titleRes: Int = R.string.alerts) :
    RowsWidgetView(context) {

    val htWidgetData = HashMap<Int, WidgetBean>()
    private var widgetIds: List<Int> = emptyList()

    fun setWidgetIds(ids: List<Int>) {
        widgetIds = ids
        htWidgetData.keys.retainAll(ids.toSet())
    }

    fun setData(data: WidgetBean) {
        htWidgetData[data.widgetId] = data
        val beans = widgetIds.mapNotNull { htWidgetData[it] }
        showRows(context.getString(titleRes), beans.map {
            val value = it.widgetData.firstOrNull()
            Row(it.widgetHeader, "${value?.value ?: ""} ${value?.unit ?: ""}".trim(), value?.table)
        })
    }
}
