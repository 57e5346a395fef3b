/*
 * Binds geofence summary cards. bindItem copies the vehicle number, visit total, driver and
 * geofence name into views, then chooses a leading icon for the geofence name from the geofence
 * type. At construction a matcher that returns the vehicle number is handed to the base adapter's
 * filters, so filtering keys on the vehicle, not on the geofence.
 */
package app.adapters

import android.content.Context
import com.welratec.trakzeelocal.R
import app.layout.binding.GeofenceSummaryCardItemBinding
import app.dialogs.BaseRecyclerAdapter
import welratec.trakzee.models.GeofenceSummaryReportItem

class GeofenceSummaryAdapter(mContext: Context) : BaseRecyclerAdapter<GeofenceSummaryReportItem, GeofenceSummaryCardItemBinding>(GeofenceSummaryCardItemBinding::inflate) {
    init {
        addFilters(GeofenceSummaryKeyExtractor())
    }

    class GeofenceSummaryKeyExtractor : BaseRecyclerAdapter.FilterMatcher<GeofenceSummaryReportItem> {
        override fun apply(item: GeofenceSummaryReportItem): String = item.vehicleNo
    }

    override fun bindItem(
        binding: GeofenceSummaryCardItemBinding,
        item: GeofenceSummaryReportItem,
        position: Int
    ) {
        binding.tvVehicleNo.text = item.vehicleNo
        // The visit total is assigned as is, with no unit text added.
        binding.tvTotalVisit.text = item.totalVisit
        binding.tvDriverName.text = item.driverName
        // The drawable is set on every bind, including the cleared case, so a recycled view never
        // keeps the previous row's shape icon.
        binding.tvGeofenceName.text = item.geofenceName
        // Shape names must match exactly and case-sensitively. Any other type clears the drawable
        // here.
        when (item.geofenceType) {
            "Polygon" -> binding.tvGeofenceName.setCompoundDrawablesWithIntrinsicBounds(
                R.drawable.ic_polygon,
                0,
                0,
                0
            )
            "Circle" -> binding.tvGeofenceName.setCompoundDrawablesWithIntrinsicBounds(
                R.drawable.ic_circle,
                0,
                0,
                0
            )
            "Rectangle" -> binding.tvGeofenceName.setCompoundDrawablesWithIntrinsicBounds(
                R.drawable.ic_rectangle,
                0,
                0,
                0
            )
            else -> binding.tvGeofenceName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
        }
    }
}
