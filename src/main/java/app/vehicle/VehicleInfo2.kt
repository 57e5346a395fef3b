package app.vehicle

import com.google.gson.annotations.SerializedName

/**
 * selected has no mapped name and starts as true.
 */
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
  /** A label/value row (RAG score detail): the value is held in vehicleStatus, which RagDetailAdapter shows. */
  public constructor(name: String, value: String) : this(name, vehicleStatus = value)
}
