package welratec.trakzee.models

import com.google.gson.annotations.SerializedName

/**
 * The object and user created by a self registration, handed on to the KYC screen.
 */
class RegistrationItem {
    @SerializedName("vehicle_id")
    var vehicleId: Int = 0

    @SerializedName("user_id")
    var userId: Int = 0
}
