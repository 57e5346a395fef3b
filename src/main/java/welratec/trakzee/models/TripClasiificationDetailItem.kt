package welratec.trakzee.models

import com.google.gson.annotations.SerializedName

/**
 * A trip just ended from the vehicle screen, as classified by the server.
 */
class TripClasiificationDetailItem {
    @SerializedName("trip_name")
    var tripName: String = ""

    @SerializedName("trip_status")
    var tripStatus: String = ""

    @SerializedName("distance")
    var distance: Double = 0.0

    @SerializedName("trip_start_time")
    var tripStartTime: String = ""

    @SerializedName("trip_end_time")
    var tripEndTime: String = ""

    @SerializedName("trip_start_location")
    var tripStartLocation: String = ""

    @SerializedName("trip_end_location")
    var tripEndLocation: String = ""
}
