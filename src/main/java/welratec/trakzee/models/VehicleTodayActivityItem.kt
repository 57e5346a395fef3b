package welratec.trakzee.models

import com.google.gson.annotations.SerializedName

/**
 * Today's time of each vehicle in each state (running, idle, stop, inactive).
 */
class VehicleTodayActivityItem {
    @SerializedName("running")
    var running: ArrayList<ObjectDuration> = arrayListOf()

    @SerializedName("idle")
    var idle: ArrayList<ObjectDuration> = arrayListOf()

    @SerializedName("stop")
    var stop: ArrayList<ObjectDuration> = arrayListOf()

    @SerializedName("inactive")
    var inactive: ArrayList<ObjectDuration> = arrayListOf()

    /** One vehicle's time in the state: as text, in milliseconds and as a share of the day. */
    class ObjectDuration {
        @SerializedName("vehicle_name")
        var vehicleName: String = ""

        @SerializedName("duration")
        var duration: String = ""

        @SerializedName("millis")
        var millis: Long = 0

        @SerializedName("percentage")
        var percentage: Double = 0.0
    }
}
