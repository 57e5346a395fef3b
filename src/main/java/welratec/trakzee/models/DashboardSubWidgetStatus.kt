package welratec.trakzee.models

import com.google.gson.annotations.SerializedName

/**
 * A sub-widget card of the dashboard; isProgress is true while its data is being fetched.
 */
class DashboardSubWidgetStatus {
    @SerializedName("widget_id")
    var widgetId: Int = 0

    var isProgress: Boolean = false
}
