/*
 * Holds one chart widget that Gson parses: a header, axis labels, a table and a list of points
 * that each pair an x string with a y1 float. Setters are private, so values come only from
 * deserialization.
 */
package welratec.trakzee.models

import java.io.Serializable

import com.google.gson.annotations.SerializedName

class AdasDmsEventItem {
    @SerializedName("table")
    var table: Table? = null
        private set

    @SerializedName("widget_id")
    var widgetId: Int = 0
        private set

    @SerializedName("widget_header")
    val widgetHeader = ""

    @SerializedName("x_label")
    val xLabel = ""

    @SerializedName("y1_label")
    val y1Label = ""

    @SerializedName("chart_data")
    val chartData = arrayListOf<ChartData>()

    inner class ChartData : Serializable {
        @SerializedName("y1")
        var y1: Float = 0.0f
            private set

        @SerializedName("x")
        val x = ""
    }
}
