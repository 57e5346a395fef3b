package welratec.trakzee.models

import java.io.Serializable

import com.google.gson.annotations.SerializedName

/**
 * One e-lock's violation counts by kind; the detail screen gets it under "violationSummaryData".
 */
class ViolationSummaryItem : Serializable {
    /** The vehicle id as text, e.g. "12". */
    @SerializedName("vehicle_id")
    var vehicleId: String = "0"

    @SerializedName("vehicle_name")
    var vehicleName: String = ""

    @SerializedName("tamper")
    var tamper: String = "0"

    @SerializedName("unlock_attempts")
    var unlockAttempts: String = "0"

    @SerializedName("steel_pipe_cut")
    var steelPipeCut: String = "0"

    @SerializedName("open_back_cap_attempts")
    var openBackCapAttempts: String = "0"

    @SerializedName("wrong_password")
    var wrongPassword: String = "0"

    @SerializedName("unauthorized_password")
    var unauthorizedPassword: String = "0"
}
