package welratec.trakzee.models

import androidx.room.Entity
import androidx.room.Ignore
import com.google.gson.annotations.SerializedName

/**
 * One column of a customizable report, as the server sends it for a screen. `name` is the
 * column key the report models match their title keys against, `caption` the label text.
 */
@Entity(tableName = "report_header", primaryKeys = ["screenId", "name"])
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

    @Ignore
    @JvmName("setScreenIdOf")
    fun setScreenId(id: Int) {
        screenId = id
    }
}
