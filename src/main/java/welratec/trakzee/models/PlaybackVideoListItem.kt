package welratec.trakzee.models

import com.google.gson.annotations.SerializedName

/**
 * A recorded video of a vehicle's camera over a time span.
 */
class PlaybackVideoListItem {
    @SerializedName("from_date_time")
    var fromDateTime: String = ""

    @SerializedName("to_date_time")
    var toDateTime: String = ""

    @SerializedName("duration")
    var duration: String = ""
}
