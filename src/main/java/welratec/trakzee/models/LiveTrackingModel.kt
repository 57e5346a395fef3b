package welratec.trakzee.models

import com.google.android.gms.maps.model.LatLng

import java.io.Serializable

import com.google.gson.annotations.SerializedName

/**
 * One vehicle on the live map. isExpire, expireDate and isVehicleSuspend are not sent; the live
 * screen fills them from the object expiry list.
 */
class LiveTrackingModel : Serializable {
    @SerializedName("vehicle_id")
    var vehicleId: Int = 0

    @SerializedName("vehicle_number")
    var vehicleNumber: String = ""

    @SerializedName("vehicle_status")
    var vehicleStatus: String = ""

    @SerializedName("vehicle_type")
    var vehicleType: String = ""

    /** The lower-case names the object status screen sets the type and status by. */
    var vehicletype: String
        get() = vehicleType
        set(value) {
            vehicleType = value
        }
    var vehiclestatus: String
        get() = vehicleStatus
        set(value) {
            vehicleStatus = value
        }

    @SerializedName("lat")
    var lat: Double = 0.0

    @SerializedName("lon")
    var lon: Double = 0.0

    /** Heading in degrees, 0 to 359. */
    @SerializedName("angle")
    var angle: Int = 0

    @SerializedName("inserted_time")
    var insertedTime: String = ""

    var isExpire: Boolean = false

    var expireDate: String = ""

    var isVehicleSuspend: Boolean = false

    val position: LatLng
        get() = LatLng(lat, lon)
}
