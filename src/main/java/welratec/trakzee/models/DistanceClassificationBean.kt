package welratec.trakzee.models

import com.google.gson.annotations.SerializedName

/**
 * The distance classification widget's answer: object count (y1) per distance band (x).
 */
class DistanceClassificationBean {
    @SerializedName("widget_header")
    var widgetHeader: String = ""
    @SerializedName("chart_data")
    var chartData: ChartData? = null
}
