package welratec.trakzee.models

import com.google.gson.annotations.SerializedName

class AnnouncementItem {
    @SerializedName("message")
    var message: String = ""

    /** When the announcement was sent, in epoch milliseconds. */
    @SerializedName("millis")
    var millis: Long = 0

    @SerializedName("is_read")
    var isRead: Boolean = false

    var isExpand: Boolean = false
}
