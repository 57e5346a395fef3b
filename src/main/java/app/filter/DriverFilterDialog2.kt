/*
 * Gives the driver filter, with its rating tab hidden, to hosts whose listener takes no rating;
 * the wrapper forwards the three id lists and drops the rating, and a null listener stays null.
 */
package app.filter

import androidx.fragment.app.FragmentActivity
import welratec.trakzee.models.DriverItem

/**
 * The driver filter without the rating list (ADAS/DMS events per driver).
 */
class DriverFilterDialog2(
    activity: FragmentActivity,
    listener: FilterListener?,
) : DriverFilterDialog(
    activity,
    listener?.let { host ->
        object : Listener {
            override fun applyFilter(companyIds: String, branchIds: String, driverIds: String, rating: String) =
                host.onFilterApplied(companyIds, branchIds, driverIds)
        }
    },
    showRating = false,
) {

    interface FilterListener {
        fun onFilterApplied(companyIds: String, branchIds: String, driverIds: String)
    }

    // Another name for setDriverList.
    fun setDriverData(drivers: ArrayList<DriverItem.Driver>) = setDriverList(drivers)
}
