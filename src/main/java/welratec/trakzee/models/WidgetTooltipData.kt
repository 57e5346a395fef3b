package welratec.trakzee.models

import java.io.Serializable

import com.google.gson.annotations.SerializedName

/**
 * One card of the vehicle tooltip: its category (which card it is), title and values. A
 * refreshable card is fetched again every refreshInterval milliseconds. widgetStatusValue is set
 * by the e-lock card (locked or not) before it opens the detail screen.
 */
class WidgetTooltipData : Serializable {
    @SerializedName("category_id")
    var categoryId: Int = 0

    @SerializedName("label")
    var label: String = ""

    @SerializedName("vehicle_name")
    var vehicleName: String? = null

    @SerializedName("widgets")
    var widgets: ArrayList<Widgets>? = null

    @SerializedName("refreshable")
    var refreshable: Boolean = false

    @SerializedName("refresh_interval")
    var refreshInterval: Long = 0

    var widgetStatusValue: Boolean = false
}
