package welratec.trakzee.models

import java.io.Serializable

import com.google.gson.annotations.SerializedName

/**
 * One vehicle's AC-misuse totals; handed to the detail screen under "AcMisusedSummaryData".
 */
class AcMisusedSummaryItem : Serializable {
    @SerializedName("vehicle_id")
    var vehicleId: Int = 0

    @SerializedName("vehicle_no")
    var vehicleNo: String = ""

    @SerializedName("imei_no")
    var imeiNo: String = ""

    @SerializedName("driver")
    var driver: String = ""

    @SerializedName("no_of_times")
    var noOfTimes: Int = 0

    @SerializedName("total_duration")
    var totalDuration: String = ""

    @SerializedName("avg_duration")
    var avgDuration: String = ""

    @SerializedName("lng_duration")
    var lngDuration: String = ""
}
