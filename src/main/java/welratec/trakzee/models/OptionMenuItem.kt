package welratec.trakzee.models

import com.google.gson.annotations.SerializedName

/**
 * An entry of the single vehicle "more" menu; image is the icon name.
 */
class OptionMenuItem {
    @SerializedName("id")
    var id: Int = 0

    @SerializedName("name")
    var name: String = ""

    @SerializedName("image")
    var image: String = ""
}
