package welratec.trakzee.models

import com.google.gson.annotations.SerializedName

/**
 * The battery state-of-charge widget's answer: vehicle count (y1) per charge band (x).
 */
class DashboardSOCBean {
    @SerializedName("widget_header")
    var widgetHeader: String = ""
    @SerializedName("chart_data")
    var chartData: ChartData? = null
}
