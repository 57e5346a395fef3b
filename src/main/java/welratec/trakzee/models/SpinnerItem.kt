package welratec.trakzee.models

import com.google.gson.annotations.SerializedName

/**
 * One choice of a pick list: its id, the text shown, whether it is checked, an optional icon
 * (-1 for none) and an optional code sent instead of the text.
 */
class SpinnerItem(
    @SerializedName("spinner_id")
    var spinnerId: String = "",

    @SerializedName("spinner_text")
    var spinnerText: String = "",

    var isChecked: Boolean = false,
) {
    var imageId: Int = 0

    var code: String = ""

    constructor(spinnerId: String, spinnerText: String, code: String) : this(spinnerId, spinnerText) {
        this.code = code
    }
}
