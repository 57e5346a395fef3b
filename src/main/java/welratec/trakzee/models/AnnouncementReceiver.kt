package welratec.trakzee.models

import com.google.gson.annotations.SerializedName

/**
 * One receiver level of an announcement (its label, e.g. "Reseller") and the chosen ids.
 */
class AnnouncementReceiver(
    @SerializedName("receiver")
    var receiver: String,

    @SerializedName("ids")
    var ids: String
)
