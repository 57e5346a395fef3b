/*
 * Holds one vehicle mapped from JSON keys such as company_id through Gson field names, with
 * defaults for absent values, plus a selected flag, true by default, that isCheck reads and
 * writes.
 */
package app.vehicle

import com.google.gson.annotations.SerializedName

public class VehicleInfo2(
  @field:SerializedName("name")
  public val name: String = "",
  @field:SerializedName("id")
  public val id: Int = 0,
  @field:SerializedName("company_id")
  public val companyId: Int = 0,
  @field:SerializedName("branch_id")
  public val branchId: Int = 0,
  @field:SerializedName("vehicle_status")
  public val vehicleStatus: String = "",
  public var selected: Boolean = true,
) {
  /** The check flag under the name the filter adapters use. */
  public var isCheck: Boolean
    get() = selected
    set(value) {
      selected = value
    }
}
