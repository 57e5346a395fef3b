package welratec.trakzee.models

import com.google.gson.annotations.SerializedName

/**
 * One stop of a job. pointStatusId is 1 when visited, 2 or 3 when still to come.
 */
class JobCheckPointData {
    @SerializedName("point_location")
    var pointLocation: String = ""

    @SerializedName("point_estimated_arrival_date_time")
    var pointEstimatedArrivalDateTime: String = ""

    @SerializedName("point_actual_arrival_date_time")
    var pointActualArrivalDateTime: String = ""

    @SerializedName("point_estimated_halt_duration")
    var pointEstimatedHaltDuration: String = ""

    @SerializedName("point_status_id")
    var pointStatusId: Int = 0
}
