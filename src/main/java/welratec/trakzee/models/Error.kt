package welratec.trakzee.models

import java.io.Serializable

import com.google.gson.annotations.SerializedName

/**
 * A fault code of a health issue: its DTC descriptions, or else its symptoms and possible causes.
 */
class Error : Serializable {
    @SerializedName("title")
    var title: String = ""

    @SerializedName("subtitle")
    var subtitle: String = ""

    @SerializedName("dtc_description")
    var dtcDescription: ArrayList<String>? = null

    @SerializedName("symptoms")
    var symptoms: ArrayList<String>? = null

    @SerializedName("possible_causes")
    var possibleCauses: ArrayList<String>? = null
}
