package welratec.trakzee.models

import com.google.gson.annotations.SerializedName

/**
 * One company of the filter dialogs with its vehicles. isCompany is the company's checked state.
 */
class FilterItems(
    @SerializedName("company_name")
    var companyName: String = "",

    @SerializedName("company_id")
    var companyId: Int = 0,

    @SerializedName("is_company")
    var isCompany: Boolean = false,

    @SerializedName("vehicle_data")
    var vehicleData: ArrayList<VehicleData> = arrayListOf()
)
