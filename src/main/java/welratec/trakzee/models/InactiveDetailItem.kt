package welratec.trakzee.models

import java.io.Serializable

import com.google.gson.annotations.SerializedName

/**
 * One period in which a vehicle sent no data: where it went quiet and where it came back.
 */
class InactiveDetailItem : Serializable {
    @SerializedName("inactive_no")
    var inactiveNo: String = ""

    @SerializedName("start_date")
    var startDate: String = ""

    @SerializedName("start_time")
    var startTime: String = ""

    @SerializedName("end_date")
    var endDate: String = ""

    @SerializedName("end_time")
    var endTime: String = ""

    @SerializedName("location")
    var location: String = ""

    @SerializedName("active_location")
    var activeLocation: String = ""

    @SerializedName("inactive_duration")
    var incativeDuration: String = ""

    @SerializedName("driver")
    var driver: String = ""

    var isExpand: Boolean = false
}
