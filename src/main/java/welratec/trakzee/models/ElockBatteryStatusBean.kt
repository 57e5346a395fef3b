/*
 * Holds the e-lock battery widget's answer as parsed by Gson: a header, and chart counts with
 * their labels.
 */
package welratec.trakzee.models

import com.google.gson.annotations.SerializedName

/**
 * The e-lock battery widget: how many locks fall in each charge band, out of total.
 */
class ElockBatteryStatusBean {
    @SerializedName("widget_header")
    var widgetHeader: String = ""

    /**
     * Stays null when the answer has no chart_data, so readers must check it before use.
     */
    @SerializedName("chart_data")
    var chartData: ChartData? = null

    /**
     * Each count stays 0 when its key is missing from the answer.
     */
    class ChartData {
        @SerializedName("total")
        var total: Int = 0

        @SerializedName("percentage_0_to_25")
        var percentage0To25: Int = 0

        @SerializedName("percentage_25_to_50")
        var percentage25To50: Int = 0

        @SerializedName("percentage_50_to_75")
        var percentage50To75: Int = 0

        @SerializedName("percentage_75_to_100")
        var percentage75To100: Int = 0

        @SerializedName("charging")
        var charging: Int = 0

        @SerializedName("battery_percent_label")
        var batteryPercentLabel: String = ""

        @SerializedName("charging_label")
        var chargingLabel: String = ""
    }
}
