package welratec.trakzee.models

import java.io.Serializable

import com.google.gson.annotations.SerializedName

/**
 * A vehicle of the event-wise fuel usage summary; handed to the detail screen under
 * "EventWiseFuelUsage".
 */
class EventWiseFuelUsageSummaryModel : Serializable {
    @SerializedName("vehicle_id")
    var vehicleId: Int = 0

    @SerializedName("object_number")
    var objectNumber: String = ""
}
