package app.vehicle

import ma.c_2

/**
 * selected has no mapped name and starts as true.
 */
public class VehicleInfo2(
  @field:c_2("name")
  public val name: String = "",
  @field:c_2("id")
  public val id: Int = 0,
  @field:c_2("company_id")
  public val companyId: Int = 0,
  @field:c_2("branch_id")
  public val branchId: Int = 0,
  @field:c_2("vehicle_status")
  public val vehicleStatus: String = "",
  public var selected: Boolean = true,
)
