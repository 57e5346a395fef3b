package welratec.trakzee.models

import com.google.gson.annotations.SerializedName

/**
 * One column of a customizable report, as the server sends it for a screen. `name` is the
 * column key the report models match their title keys against, `caption` the label text.
 */
class Header {
    @SerializedName("name")
    var name: String = ""

    @SerializedName("caption")
    var caption: String = ""

    @SerializedName("index")
    var index: Int = 0

    @SerializedName("showable")
    var showable: Boolean = true

    /**
     * The report screen the header belongs to; set by the caller before the headers are cached.
     */
    @SerializedName("screen_id")
    var screenId: Int = 0
}
