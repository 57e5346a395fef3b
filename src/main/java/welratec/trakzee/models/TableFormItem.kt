package welratec.trakzee.models

import java.io.Serializable

import com.google.gson.annotations.SerializedName

/**
 * One field of a dashboard table form. elementType: -2 read-only text, -1 hidden (its default
 * value is sent as is), 0 text, 1 date, 5-7 pick lists. The value is sent under requestKey.
 */
class TableFormItem : Serializable {
    @SerializedName("element_type")
    var elementType: Int = 0

    @SerializedName("request_key")
    var requestKey: String = ""

    @SerializedName("default_value")
    var defaultValue: String = ""

    @SerializedName("label")
    var label: String = ""

    @SerializedName("is_required")
    var isRequired: Boolean = false

    /** The choices of a pick list (types 5-7). */
    @SerializedName("options")
    var options: ArrayList<Option> = arrayListOf()

    class Option : Serializable {
        @SerializedName("value")
        var value: String = ""

        @SerializedName("text")
        var text: String = ""
    }
}
