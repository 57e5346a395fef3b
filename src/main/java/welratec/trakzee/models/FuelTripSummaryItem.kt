package welratec.trakzee.models

import java.io.Serializable

import com.google.gson.annotations.SerializedName

/**
 * Fuel trip totals of one vehicle. spedUnit is the speed unit, e.g. "km/h"; the detail screen
 * takes the distance unit from the part before the "/".
 */
class FuelTripSummaryItem : Serializable {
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
    var avg: Double = 0.0

    @SerializedName("max")
    var max: Double = 0.0

    @SerializedName("speed_unit")
    var spedUnit: String = ""

    @SerializedName("fuel_usage")
    var fuelUsage: String = ""

    @SerializedName("fuel_cost")
    var fuelCost: String = ""
}
