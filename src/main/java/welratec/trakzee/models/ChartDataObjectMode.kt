package welratec.trakzee.models

import com.google.gson.annotations.SerializedName

/**
 * An object-mode widget's chart: axis labels and one value per x label.
 */
class ChartDataObjectMode {
    @SerializedName("x_label")
    var xLabel: String = ""

    @SerializedName("y1_label")
    var y1Label: String = ""

    @SerializedName("chart_value")
    var chartValue: ArrayList<ChartValue> = arrayListOf()

    class ChartValue {
        @SerializedName("x")
        var x: String = ""

        @SerializedName("y1")
        var y1: Float = 0f
    }
}
