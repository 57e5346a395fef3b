package welratec.trakzee.models

import com.google.gson.annotations.SerializedName

/**
 * The active e-lock status widget's answer: object count (y1) per lock status (x).
 */
class ActiveCyviLixBean {
    @SerializedName("widget_header")
    var widgetHeader: String = ""
    @SerializedName("chart_data")
    var chartData: ChartData? = null
}
