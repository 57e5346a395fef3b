package welratec.trakzee.models

import java.io.Serializable

import com.google.gson.annotations.SerializedName

class FuelUsageSummaryItem : Serializable {
    /**
     * Text, as the detail request sends it; the map screen converts it to a number.
     */
    @SerializedName("vehicle_id")
    var vehicleId: String = ""

    @SerializedName("vehicle_number")
    var vehicleNumber: String = ""
}
