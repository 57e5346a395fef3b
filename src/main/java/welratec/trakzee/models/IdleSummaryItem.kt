package welratec.trakzee.models

import java.io.Serializable

import com.google.gson.annotations.SerializedName

/**
 * Idle totals of one vehicle and its longest idle; times are in hours.
 */
class IdleSummaryItem : Serializable {
    @SerializedName("vehicle_id")
    var vehicleID: Int = 0

    @SerializedName("vehicle_no")
    var vehicleNo: String = ""

    @SerializedName("total_no_of_idle")
    var totalNoOfIdle: Int = 0

    @SerializedName("total_idle_time")
    var totalIdleTime: String = ""

    @SerializedName("max_idle_time")
    var maxIdleTime: String = ""

    @SerializedName("max_idle_address")
    var maxIdleAddress: String = ""

    @SerializedName("max_idle_start_time")
    var maxIdleStartTime: String = ""

    @SerializedName("max_idle_end_time")
    var maxIdleEndTime: String = ""
}
