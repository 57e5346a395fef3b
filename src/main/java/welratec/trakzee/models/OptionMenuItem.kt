package welratec.trakzee.models

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * An entry of the single vehicle "more" menu; image is the icon name.
 */
class OptionMenuItem : Serializable {
    @SerializedName("id")
    var id: Int = 0

    @SerializedName("name")
    var name: String = ""

    @SerializedName("image")
    var image: String = ""
}
