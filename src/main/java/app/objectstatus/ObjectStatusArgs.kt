/*
 * Carries three screen arguments and rebuilds them from a Bundle: every key missing from the
 * bundle falls back to the same default the constructor declares, so an empty bundle gives the
 * all-default instance.
 */
package app.objectstatus

import android.os.Bundle

public data class ObjectStatusArgs(
  public val isFromDashboard: Boolean = false,
  public val vehicleId: String = "0",
  public val vehicleStatus: Int = 0,
) {
  public companion object {
    @JvmStatic
    public fun fromBundle(bundle: Bundle): ObjectStatusArgs {
      bundle.classLoader = ObjectStatusArgs::class.java.classLoader
      val __isFromDashboard = if (bundle.containsKey("isFromDashboard")) {
        bundle.getBoolean("isFromDashboard")
      } else {
        false
      }
      val __vehicleId: String?
      if (bundle.containsKey("vehicleId")) {
        __vehicleId = bundle.getString("vehicleId")
        // A vehicleId key that is present but holds null throws rather than taking the default
        // "0"; only an absent key yields that default.
        if (__vehicleId == null) {
          throw IllegalArgumentException("Argument \"vehicleId\" is marked as non-null but was passed a null value.")
        }
      } else {
        __vehicleId = "0"
      }
      val __vehicleStatus = if (bundle.containsKey("vehicleStatus")) {
        bundle.getInt("vehicleStatus")
      } else {
        0
      }
      return ObjectStatusArgs(
        isFromDashboard = __isFromDashboard,
        vehicleId = __vehicleId,
        vehicleStatus = __vehicleStatus,
      )
    }
  }
}
