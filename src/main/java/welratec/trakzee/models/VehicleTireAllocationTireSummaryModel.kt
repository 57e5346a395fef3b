package welratec.trakzee.models

import java.io.Serializable

import com.google.gson.annotations.SerializedName

/**
 * A vehicle of the tyre allocation summary; the tyre event screen gets it under "dataItem".
 */
class VehicleTireAllocationTireSummaryModel : Serializable {
    @SerializedName("vehicle_id")
    var vehicleId: Int = 0

    @SerializedName("vehicle")
    var vehicle: String = ""
}
