package app.vehicle

/**
 * A vehicle a report may be filtered on, with the company and branch it belongs to. Names left
 * empty show the id.
 */
class VehicleFilterItem(
    val vehicleNo: String,
    val vehicleId: String,
    val companyId: String,
    val branchId: String,
    val vehicleStatus: String,
    val companyName: String = "",
    val branchName: String = "",
) {
    /** From the server's vehicle list, whose ids are numbers. */
    constructor(vehicleNo: String, vehicleId: Int, companyId: Int, branchId: Int, vehicleStatus: String,
                companyName: String = "", branchName: String = "") :
        this(vehicleNo, vehicleId.toString(), companyId.toString(), branchId.toString(), vehicleStatus, companyName, branchName)
}
