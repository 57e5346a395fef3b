package welratec.trakzee.models

import com.google.gson.annotations.SerializedName

/**
 * A vehicle a report can be filtered on, with its company, branch (ids and names) and status.
 */
class VehicleItem {
    @SerializedName("vehicle_id")
    var vehicleId: Int = 0

    @SerializedName("vehicle_no")
    var vehicleNo: String = ""

    @SerializedName("company_id")
    var companyId: Int = 0

    @SerializedName("branch_id")
    var branchId: Int = 0

    @SerializedName("company_name")
    var companyName: String = ""

    @SerializedName("branch_name")
    var branchName: String = ""

    @SerializedName("vehicle_status")
    var vehicleStatus: String = ""
}
