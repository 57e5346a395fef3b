package welratec.trakzee.models

import java.io.Serializable

import com.google.gson.annotations.SerializedName

/**
 * A saved announcement; the edit screen gets it under "announcementData".
 */
class AnnouncementOverViewItem : Serializable {
    @SerializedName("announcement_id")
    var announcementId: Int = 0

    @SerializedName("schedule_type")
    var scheduleType: Int = 0

    /** Selected week or month days, comma separated ids. */
    @SerializedName("days")
    var days: String = ""

    /** Epoch milliseconds. */
    @SerializedName("start_date")
    var startDate: Long = 0

    @SerializedName("end_date")
    var endDate: Long = 0
}
