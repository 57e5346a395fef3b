/*
 * Gson model of an admin's id and name, each null when absent.
 */
package welratec.trakzee.models

import com.google.gson.annotations.SerializedName

class AdminItem {
    @SerializedName("admin_id")
    var adminId: String? = null

    @SerializedName("admin_name")
    var adminName: String? = null
}
