/*
 * Gson target for the fleet status widget; chartData stays null when absent.
 */
package welratec.trakzee.models

import com.google.gson.annotations.SerializedName

/**
 * The fleet status widget's answer.
 */
class DashboardStatusBean {
    @SerializedName("widget_header")
    var widgetHeader: String = ""

    @SerializedName("chart_data")
    var chartData: ChartDataFleetStatus? = null
}
