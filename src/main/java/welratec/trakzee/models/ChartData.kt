package welratec.trakzee.models

import com.google.gson.annotations.SerializedName

/**
 * A dashboard widget's chart: axis labels and one value (or a pair) per x label.
 */
class ChartData {
    @SerializedName("x_label")
    var xLabel: String = ""

    @SerializedName("y1_label")
    var y1Label: String = ""

    @SerializedName("y2_label")
    var y2Label: String = ""

    @SerializedName("chart_value")
    var chartValue: ArrayList<ChartValue> = arrayListOf()

    class ChartValue {
        @SerializedName("x")
        var x: String = ""

        @SerializedName("y1")
        var y1: Float = 0f

        @SerializedName("y2")
        var y2: Float = 0f
    }
}
