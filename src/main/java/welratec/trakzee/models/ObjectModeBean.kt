package welratec.trakzee.models

import com.google.gson.annotations.SerializedName

/**
 * The data of a dashboard chart widget: its title, its chart values and, for "view more", the
 * full table.
 */
class ObjectModeBean {
    @SerializedName("widget_header")
    var widgetHeader: String = ""

    @SerializedName("chart_data")
    var chartData: ChartDataObjectMode? = null

    @SerializedName("table")
    var table: Table? = null
}
