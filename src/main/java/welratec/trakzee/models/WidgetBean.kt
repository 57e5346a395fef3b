package welratec.trakzee.models

import com.google.gson.annotations.SerializedName

/**
 * The data of one dashboard widget: its values, chart or table, a note, and a fuller table
 * behind "read more".
 */
class WidgetBean {
    @SerializedName("widget_id")
    var widgetId: Int = 0

    @SerializedName("widget_header")
    var widgetHeader: String = ""

    @SerializedName("widget_data")
    var widgetData: ArrayList<WidgetData> = arrayListOf()

    @SerializedName("chart_data")
    var chartData: ChartData? = null

    @SerializedName("table")
    var table: Table? = null

    @SerializedName("read_more")
    var readMore: ReadMore? = null

    @SerializedName("notes")
    var notes: String = ""

    class ReadMore {
        @SerializedName("table")
        var table: Table? = null
    }
}
