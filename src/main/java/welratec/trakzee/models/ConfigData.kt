package welratec.trakzee.models

import java.io.Serializable

import com.google.gson.annotations.SerializedName

/**
 * Which command features a vehicle's device is set up for; travels inside SingleVehicleOptionItem.
 */
class ConfigData : Serializable {
    @SerializedName("is_email_config")
    var isEmailConfig: Boolean = false

    @SerializedName("is_sms_config")
    var isSmsConfig: Boolean = false

    @SerializedName("is_immobilize")
    var isImmobilize: Boolean = false

    @SerializedName("is_security")
    var isSecurity: Boolean = false

    @SerializedName("is_boot")
    var isBoot: Boolean = false
}
