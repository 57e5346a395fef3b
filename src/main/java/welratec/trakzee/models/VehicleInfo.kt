package welratec.trakzee.models

import com.google.android.gms.maps.model.LatLng

import java.io.Serializable

import com.google.gson.annotations.SerializedName

/**
 * The live state of one vehicle in its tooltip. The live feed updates a copy of it: position,
 * angle, speed, status and the receive times (epoch milliseconds).
 */
data class VehicleInfo(
    @SerializedName("vehicle_id")
    var vehicleId: Int = 0,

    @SerializedName("vehicle_name")
    var vehicleName: String = "",

    @SerializedName("vehicle_type")
    var vehicleType: String = "",

    @SerializedName("imei_no")
    var imeiNo: String = "",

    @SerializedName("vehicle_status")
    var vehicleStatus: String = "",

    @SerializedName("location")
    var location: String = "",

    @SerializedName("lat")
    var lat: Double = 0.0,

    @SerializedName("lng")
    var lng: Double = 0.0,

    @SerializedName("angle")
    var angle: Float = 0f,

    @SerializedName("speed")
    var speed: Int = 0,

    /** As shown, in the user's date format. */
    @SerializedName("data_received_time")
    var dataReceivedTime: String = "",

    @SerializedName("data_received_millis")
    var dataReceivedMillis: Long = 0,

    @SerializedName("data_received_millis_utc")
    var dataReceivedMillisUtc: Long = 0,

    @SerializedName("speed_unit")
    var speedUnit: String = "",

    /** Message state of the device, as shown in the header. */
    @SerializedName("msg_status")
    var msgStatus: String = "",

    @SerializedName("trip_duration")
    var tripDuration: String = "",

    @SerializedName("trip_distance")
    var tripDistance: String = "",

    @SerializedName("distance_unit")
    var distanceUnit: String = "",

    /** Icon name of the vehicle's mode. */
    @SerializedName("mode_id")
    var modeId: String = "",

    /** Camera image URL, "" for none. */
    @SerializedName("vehicle_image")
    var vehicleImage: String = "",
) : Serializable {
    val position: LatLng
        get() = LatLng(lat, lng)
}
