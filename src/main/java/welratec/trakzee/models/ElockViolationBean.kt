package welratec.trakzee.models

import com.google.gson.annotations.SerializedName

/**
 * The e-lock violation widget's answer: violation count (y1) per kind (x).
 */
class ElockViolationBean {
    @SerializedName("widget_header")
    var widgetHeader: String = ""
    @SerializedName("chart_data")
    var chartData: ChartData? = null
}
