package welratec.trakzee.models

import com.google.gson.annotations.SerializedName

/**
 * The travel detail of a vehicle: one row per day, and the distance per day for the chart.
 */
class TravelDetailWithGraphItem {
    @SerializedName("report_data")
    var reportData: ArrayList<TravelDetailItem> = arrayListOf()

    @SerializedName("graph_data")
    var graphData: ArrayList<GraphData> = arrayListOf()

    /** rdate is in the user's date format. */
    class GraphData {
        @SerializedName("rdate")
        var rdate: String = ""

        @SerializedName("distance")
        var distance: Float = 0f
    }
}
