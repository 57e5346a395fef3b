package welratec.trakzee.models

import com.google.gson.annotations.SerializedName

/**
 * One live position message of a vehicle from the broker.
 */
class MqttLiveData {
    @SerializedName("latlng")
    var latlng: Position = Position()

    @SerializedName("angle")
    var angle: Float = 0f

    @SerializedName("speed")
    var speed: Int = 0

    /** E.g. "Running", "Idle" or "Stopped". */
    @SerializedName("status")
    var status: String = ""

    @SerializedName("time_in_millis")
    var timeInMillis: Long = 0L

    class Position {
        @SerializedName("lat")
        var lat: Double = 0.0

        @SerializedName("lng")
        var lng: Double = 0.0
    }
}
