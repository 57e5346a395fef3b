package welratec.trakzee.models

import com.google.gson.annotations.SerializedName

/**
 * An id/name entry of the expense pickers and filters (id 0 is "All"). An expense type carries its
 * sub types, and showSubType tells whether the sub type picker is offered.
 */
class DefaultItem(
    @SerializedName("id")
    var id: Int = 0,

    @SerializedName("name")
    var name: String = "",

    var isCheck: Boolean = false
) {
    @SerializedName("show_sub_type")
    var showSubType: Boolean = false

    @SerializedName("sub_type")
    var subType: ArrayList<DefaultItem>? = null
}
