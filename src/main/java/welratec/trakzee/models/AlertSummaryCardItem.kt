package welratec.trakzee.models

import java.io.Serializable

import com.google.gson.annotations.SerializedName

/**
 * One vehicle's count of one alert type; handed to the detail screen under "alertData".
 */
class AlertSummaryCardItem : Serializable {
    @SerializedName("vehicle_id")
    var vehicleId: Int = 0

    @SerializedName("alert_type_id")
    var alertTypeId: Int = 0

    @SerializedName("vehicle_no")
    @get:JvmName("vehicleNoValue")
    var vehicleNo: String = ""

    @SerializedName("alert_type")
    private var alertType: String = ""

    @SerializedName("total_alert")
    private var totalAlert: Int = 0

    /** Hours. */
    @SerializedName("alert_duration")
    private var alertDuration: String = ""

    fun getVehicleNo() = vehicleNo
    fun getAlertType() = alertType
    fun getTotalAlert() = totalAlert
    fun getAlertDuration() = alertDuration
}
