package welratec.trakzee.models

import com.google.gson.annotations.SerializedName

/**
 * The user's dashboard widget rights: the date filter of each widget and the widget arrangement.
 */
class WidgetRightsItem {
    @SerializedName("widget_summary")
    var widgetSummary: ArrayList<WidgetDateFilter> = arrayListOf()
    /** The user's dashboard widgets, their order and choice (saved by addModifiedUserDashboardConfig). */
    @SerializedName("widget_config")
    var widgetConfig: ArrayList<WidgetArrangementItem> = arrayListOf()

    /**
     * A widget's date filter: defaultDateFilter is a date range position (0 custom from
     * startDateTime to endDateTime, 1 today…), dateFilter the positions the widget offers (empty:
     * no choice).
     */
    class WidgetDateFilter {
        @SerializedName("widget_id")
        var widgetId: Int = 0

        @SerializedName("default_date_filter")
        var defaultDateFilter: Int = 1

        @SerializedName("date_filter")
        var dateFilter: ArrayList<Int> = arrayListOf()

        /** Epoch milliseconds. */
        @SerializedName("start_date_time")
        var startDateTime: Long? = null

        @SerializedName("end_date_time")
        var endDateTime: Long? = null
    }
}
