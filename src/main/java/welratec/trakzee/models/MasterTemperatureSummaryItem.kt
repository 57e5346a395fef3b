package welratec.trakzee.models

import java.io.Serializable

import com.google.gson.annotations.SerializedName

/**
 * One temperature port of a vehicle, opened in the temperature detail screen.
 */
class MasterTemperatureSummaryItem : Serializable {
    @SerializedName("object_id")
    var objectId: String = ""

    @SerializedName("object_name")
    var objectName: String = ""

    @SerializedName("port_id")
    var portId: Int = 0

    @SerializedName("temperature_unit")
    var temperatureUnit: String = ""

    @SerializedName("distance_unit")
    var distanceUnit: String = ""
}
