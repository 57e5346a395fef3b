package welratec.trakzee.models

import java.io.Serializable

import com.google.gson.annotations.SerializedName

/**
 * What the server knows of an inventory device whose IMEI is free for sign-up: the accounts and
 * settings the registration is sent with. Travels to the registration screen as "signUpData".
 */
class SignUpItem : Serializable {
    @SerializedName("user_id")
    var userId: Int = 0

    @SerializedName("admin_entity_id")
    var adminEntityId: Int = 0

    @SerializedName("reseller_entity_id")
    var resellerEntityId: Int = 0

    @SerializedName("country")
    var country: String = ""

    @SerializedName("state")
    var state: String = ""

    @SerializedName("zone_name")
    var zoneName: String = ""

    @SerializedName("sim_card")
    var simCard: String = ""

    @SerializedName("gps_device_model_id")
    var gpsDeviceModelId: Int = 0

    @SerializedName("is_kyc_enable")
    var isKycEnable: Boolean = false
}
