package welratec.trakzee.models

import com.google.gson.annotations.SerializedName

/**
 * An id (value) with its display name, e.g. a device type or a vehicle.
 */
class NameValueModel {
    @SerializedName("name")
    var name: String = ""

    @SerializedName("value")
    var value: Int = 0
}
