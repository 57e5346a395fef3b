package welratec.trakzee.models

import com.google.gson.JsonObject

import java.io.Serializable

import com.google.gson.annotations.SerializedName

/**
 * Everything the vehicle tooltip shows: the vehicle's live state, sensors, cards, options, OBD
 * and state-of-charge data. vehicleData is the server's opaque vehicle record, sent back with the
 * next tooltip request. Travels in Intents as "toolTipModel" and "SOCItem".
 */
class TooltipBean : Serializable {
    @SerializedName("vehicle_info")
    var vehicleInfo: VehicleInfo? = null

    @SerializedName("sensor_data")
    var sensorData: ArrayList<SensorData>? = null

    @SerializedName("widget_tooltip_data")
    var widgetTooltipData: ArrayList<WidgetTooltipData>? = null

    @SerializedName("options")
    var options: ArrayList<Options> = arrayListOf()

    @SerializedName("obd_data")
    var obdData: ObdCategory? = null

    @SerializedName("obd_parameter_data")
    var obdParameterData: ArrayList<ObdData>? = null

    @SerializedName("soc_data")
    var socData: ArrayList<Widgets>? = null

    @SerializedName("vehicle_data")
    var vehicleData: JsonObject? = null

    /** The OBD card of the tooltip: its category id and title. */
    class ObdCategory : Serializable {
        @SerializedName("id")
        var id: Int = 0

        @SerializedName("label")
        var label: String? = null
    }
}
