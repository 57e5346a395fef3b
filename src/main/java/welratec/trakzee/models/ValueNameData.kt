package welratec.trakzee.models

import com.google.gson.annotations.SerializedName

/**
 * One option of the scheduled-command raw data: its value (id), the name shown and its sort key.
 */
class ValueNameData {
    @SerializedName("value")
    var value: String = ""

    @SerializedName("name")
    var name: String = ""

    @SerializedName("sorting_key")
    var sortingKey: Int = 0
}
