package welratec.trakzee.models

import com.google.gson.annotations.SerializedName

/**
 * The tyre pressure monitor readings of a vehicle, one entry per wheel.
 */
class TPMSItem {
    @SerializedName("tpms_wheels")
    var tpmsWheels: ArrayList<Wheels> = arrayListOf()
}
