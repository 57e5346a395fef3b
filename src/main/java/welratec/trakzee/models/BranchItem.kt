package welratec.trakzee.models

import com.google.gson.annotations.SerializedName

/**
 * A branch of the filter list; branchId "0" is the "All" entry. isBranch is its check state.
 */
class BranchItem {
    @SerializedName("branch_id")
    var branchId: String = ""

    @SerializedName("branch_name")
    var branchName: String = ""

    @SerializedName("is_branch")
    var isBranch: Boolean = false
}
