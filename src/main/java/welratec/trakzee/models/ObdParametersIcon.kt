package welratec.trakzee.models

import java.io.Serializable

import com.google.gson.annotations.SerializedName

/**
 * A status icon of the OBD screen: the icon name and its value, "on" when healthy.
 */
class ObdParametersIcon : Serializable {
    @SerializedName("icon")
    var icon: String = ""

    @SerializedName("value")
    var value: String? = null
}
