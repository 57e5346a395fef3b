package welratec.trakzee.models

import java.io.Serializable

import com.google.gson.annotations.SerializedName

/**
 * One vehicle's trips over the chosen range; the detail screen gets it under "tripSummaryData".
 * spedUnit is the speed unit, e.g. "km/h".
 */
class TripSummaryItem : Serializable {
    @SerializedName("vehicle_id")
    var vehicleId: Int = 0

    @SerializedName("vehicle_no")
    var vehicleNo: String = ""

    @SerializedName("vehicle_type")
    var vehicleType: String = ""

    @SerializedName("driver_name")
    var driverName: String = ""

    @SerializedName("total_trips")
    var totalTrips: Int = 0

    @SerializedName("distance")
    var distance: Double = 0.0

    @SerializedName("distance_unit")
    var distanceUnit: String = ""

    @SerializedName("duration")
    var duration: String = ""

    @SerializedName("alerts")
    var alerts: Int = 0

    @SerializedName("avg")
    var avg: String = ""

    @SerializedName("max")
    var max: String = ""

    @SerializedName("speed_unit")
    var spedUnit: String = ""
}
