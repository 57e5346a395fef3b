/*
 * Gson target for an announcement's id and nullable name.
 */
package welratec.trakzee.models

import com.google.gson.annotations.SerializedName

class AnnouncementForItem {
    @SerializedName("id")
    var id: Int = 0

    @SerializedName("name")
    var name: String? = null
}
