package welratec.trakzee.models

import com.google.gson.annotations.SerializedName

/**
 * Inactive totals of one vehicle; times are in hours.
 */
class InactiveSummaryItem {
    @SerializedName("vehicle_no")
    var vehicleNo: String = ""

    @SerializedName("total_no_of_inactive")
    var totalNoOfInactive: Int = 0

    @SerializedName("total_inactive_time")
    var totalInactiveTime: String = ""

    @SerializedName("max_inactive_time")
    var maxInactiveTime: String = ""
}
