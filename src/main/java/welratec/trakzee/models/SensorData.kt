package welratec.trakzee.models

import java.io.Serializable

import com.google.gson.annotations.SerializedName

/**
 * One sensor of the vehicle tooltip: its label, icon name, state (0 off, 1 on, other no data)
 * and, for "health_monitor" and "Internal_Battery_2", the reading shown as text.
 */
class SensorData : Serializable {
    @SerializedName("label")
    var label: String = ""

    @SerializedName("image")
    var image: String = ""

    @SerializedName("value")
    var value: Int = -1

    @SerializedName("value_text")
    var valueText: String = ""
}
