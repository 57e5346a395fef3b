package welratec.trakzee.models

import com.google.gson.annotations.SerializedName

/**
 * The fleet usage widget's answer: one value per usage figure.
 */
class DashboardFleetUsageBean {
    @SerializedName("widget_header")
    var widgetHeader: String = ""
    @SerializedName("widget_data")
    var widgetData: ArrayList<WidgetData> = arrayListOf()
}
