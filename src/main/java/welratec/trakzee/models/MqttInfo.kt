package welratec.trakzee.models

import com.google.gson.annotations.SerializedName

/**
 * The broker of the live feed, from the login; stored as JSON in the preferences.
 */
class MqttInfo {
    @SerializedName("server_ip")
    var serverIp: String? = null

    @SerializedName("server_port")
    var serverPort: String? = null

    @SerializedName("username")
    var username: String? = null

    @SerializedName("password")
    var password: String? = null
}
