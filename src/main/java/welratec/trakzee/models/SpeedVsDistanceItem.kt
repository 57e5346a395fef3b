package welratec.trakzee.models

import com.google.gson.annotations.SerializedName

/**
 * The distance one vehicle covered in each 20 km/h speed band, and the total.
 */
class SpeedVsDistanceItem {
    @SerializedName("vehicle_number")
    var vehicleNumber: String = ""

    @SerializedName("driver_name")
    var driverName: String = ""

    @SerializedName("total_distance")
    var totalDistance: Double = 0.0

    @SerializedName("speed_0_20")
    var speed_0_20: Double = 0.0

    @SerializedName("speed_21_40")
    var speed_21_40: Double = 0.0

    @SerializedName("speed_41_60")
    var speed_41_60: Double = 0.0

    @SerializedName("speed_61_80")
    var speed_61_80: Double = 0.0

    @SerializedName("speed_81_100")
    var speed_81_100: Double = 0.0

    @SerializedName("speed_101_120")
    var speed_101_120: Double = 0.0

    @SerializedName("speed_121_140")
    var speed_121_140: Double = 0.0

    @SerializedName("speed_141_160")
    var speed_141_160: Double = 0.0

    @SerializedName("speed_161_180")
    var speed_161_180: Double = 0.0

    @SerializedName("speed_181_200")
    var speed_181_200: Double = 0.0
}
