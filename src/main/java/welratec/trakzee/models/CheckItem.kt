package welratec.trakzee.models

import com.google.gson.annotations.SerializedName

/**
 * A checkable filter entry (id 0 is "All"). The vehicle-model answer is one CheckItem whose items
 * are the models.
 */
class CheckItem(
    @SerializedName("id")
    var id: Int = 0,

    @SerializedName("name")
    var name: String? = null,

    @SerializedName("is_checked")
    var isChecked: Boolean = false
) {
    @SerializedName("items")
    var items: ArrayList<CheckItem> = arrayListOf()
}
