package welratec.trakzee.models

import com.google.gson.annotations.SerializedName

/**
 * One value of a dashboard widget: the value with its unit and labels, extra lines, an icon name,
 * and the table a tap opens when isClickable.
 */
class WidgetData {
    @SerializedName("value")
    var value: String = ""

    @SerializedName("unit")
    var unit: String = ""

    @SerializedName("labels")
    var labels: ArrayList<String> = arrayListOf()

    @SerializedName("extra_value")
    var extraValue: ArrayList<String> = arrayListOf()

    @SerializedName("image")
    var image: String = ""

    @SerializedName("is_clickable")
    var isClickable: Boolean = false

    @SerializedName("table")
    var table: Table = Table()
}
