package welratec.trakzee.models

import java.io.Serializable

import com.google.gson.annotations.SerializedName

/**
 * One OBD parameter of a vehicle. Parameters with a range are listed first.
 */
class ObdData : Serializable {
    @SerializedName("label")
    var label: String = ""

    @SerializedName("value")
    var value: String = ""

    @SerializedName("unit")
    var unit: String = ""

    @SerializedName("range")
    var range: String? = null
}
