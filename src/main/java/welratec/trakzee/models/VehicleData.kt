package welratec.trakzee.models

import com.google.gson.annotations.SerializedName

/**
 * A vehicle of a filter company; isVehicle is its checked state.
 */
class VehicleData(
    @SerializedName("is_vehicle")
    var isVehicle: Boolean = false,

    @SerializedName("vehicle_id")
    var vehicleId: Int = 0,

    @SerializedName("vehicle_no")
    var vehicleNo: String = "",

    @SerializedName("status")
    var status: String = ""
)
