package welratec.trakzee.models

import com.google.gson.annotations.SerializedName

/**
 * The vehicle's readings at an acknowledge date: odometer, engine hours and days since the last
 * acknowledgement.
 */
class ReminderStatusAckItem {
    @SerializedName("odometer")
    var odometer: Double = 0.0

    @SerializedName("engine_hour")
    var engineHour: Double = 0.0

    @SerializedName("days")
    var days: Int = 0
}
