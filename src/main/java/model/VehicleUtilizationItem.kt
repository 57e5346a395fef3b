package model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * One rented vehicle of the utilization summary; the detail screen receives it as
 * "vehicleUtilizationData".
 */
class VehicleUtilizationItem : Serializable {
    @SerializedName("client_id")
    var clientId: Int = 0

    @SerializedName("client_name")
    var clientName: String = ""

    @SerializedName("vehicle_id")
    var vehicleId: Int = 0

    @SerializedName("vehicle_type")
    var vehicleType: Int = 0

    @SerializedName("vehicle_name")
    var vehicleName: String = ""

    @SerializedName("reg_no")
    var regNo: String = ""
}
