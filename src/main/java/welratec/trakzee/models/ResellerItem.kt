package welratec.trakzee.models

import com.google.gson.annotations.SerializedName

/**
 * A reseller account; entries missing either value are skipped by the pickers.
 */
class ResellerItem {
    @SerializedName("reseller_id")
    var resellerId: String? = null

    @SerializedName("reseller_name")
    var resellerName: String? = null
}
