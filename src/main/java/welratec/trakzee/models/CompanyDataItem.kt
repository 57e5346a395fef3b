package welratec.trakzee.models

import com.google.gson.annotations.SerializedName

/**
 * A company the user may pick; callers destructure it as (id, name).
 */
data class CompanyDataItem(
    @SerializedName("company_id")
    val companyId: String = "",

    @SerializedName("company_name")
    val companyName: String = ""
)
