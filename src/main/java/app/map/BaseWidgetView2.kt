package app.map

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import welratec.trakzee.models.WidgetBean

/**
 * Base of the dashboard widgets drawn from a [WidgetBean]; keeps the last bean shown so the
 * dashboard can redraw it without a new request. The retry action receives the widget's id.
 */
abstract class BaseWidgetView2(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    var onRetryClick: ((Int) -> Unit)? = null

    var widgetData: WidgetBean? = null
        private set

    @JvmName("setOnRetryClickListener")
    fun setOnRetryClick(listener: (Int) -> Unit) {
        onRetryClick = listener
    }

    fun setWidgetData(widgetBean: WidgetBean) {
        widgetData = widgetBean
    }

    abstract fun setData(widgetBean: WidgetBean)
}
