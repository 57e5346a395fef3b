package welratec.trakzee.models

import com.google.gson.annotations.SerializedName

/**
 * An expense category (4470 variable, 4471 fixed) with its expense types.
 */
class ExpenseCategoryTypeItem {
    @SerializedName("id")
    var id: Int = 0

    @SerializedName("name")
    var name: String = ""

    @SerializedName("sub_type")
    var subType: ArrayList<DefaultItem> = arrayListOf()
}
