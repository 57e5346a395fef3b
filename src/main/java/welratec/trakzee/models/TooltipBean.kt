package welratec.trakzee.models

import com.google.gson.Gson
import com.google.gson.JsonObject

import java.io.IOException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.ObjectStreamField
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

    @Throws(IOException::class)
    private fun writeObject(out: ObjectOutputStream) {
        out.defaultWriteObject()
        out.writeObject(vehicleData?.toString())
    }

    @Throws(IOException::class, ClassNotFoundException::class)
    private fun readObject(input: ObjectInputStream) {
        input.defaultReadObject()
        vehicleData = (input.readObject() as String?)?.let { Gson().fromJson(it, JsonObject::class.java) }
    }

    companion object {
        private val serialPersistentFields = arrayOf(
            ObjectStreamField("vehicleInfo", VehicleInfo::class.java),
            ObjectStreamField("sensorData", ArrayList::class.java),
            ObjectStreamField("widgetTooltipData", ArrayList::class.java),
            ObjectStreamField("options", ArrayList::class.java),
            ObjectStreamField("obdData", ObdCategory::class.java),
            ObjectStreamField("obdParameterData", ArrayList::class.java),
            ObjectStreamField("socData", ArrayList::class.java)
        )
    }

    /** The OBD card of the tooltip: its category id and title. */
    class ObdCategory : Serializable {
        @SerializedName("id")
        var id: Int = 0

        @SerializedName("label")
        var label: String? = null
    }
}
