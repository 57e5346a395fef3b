/*
 * Binds geofence report detail rows to their card by copying each text field of the item straight
 * into its own view. At construction a matcher that returns the geofence number is handed to the
 * base adapter's filters.
 */
package app.adapters

import android.content.Context
import app.layout.binding.GeofenceSummaryLevel2ItemBinding
import app.dialogs.BaseRecyclerAdapter
import welratec.trakzee.models.GeofenceReportDetailItem

class GeofenceDetailAdapter(mContext: Context) :
    BaseRecyclerAdapter<GeofenceReportDetailItem, GeofenceSummaryLevel2ItemBinding>(
        GeofenceSummaryLevel2ItemBinding::inflate
    ) {
    init {
        addFilters(GeofenceDetailKeyExtractor())
    }

    override fun bindItem(
        binding: GeofenceSummaryLevel2ItemBinding,
        item: GeofenceReportDetailItem,
        position: Int
    ) {
        // Geofence number and driver name share one view, separated by a single space.
        binding.tvGeofenceDriver.text = item.geofenceNo + " " + item.driver_name
        binding.tvArrivalLocation.text = item.arrivalLocation
        binding.tvDepartLocation.text = item.departLocation
        binding.tvArrivalTime.text = item.arrivalTime
        binding.tvDepartureTime.text = item.departureTime
        binding.tvDuration.text = item.duration
        binding.tvTravelDistance.text = item.travelDistance
        // Distance and unit go to separate views, so the unit is never appended to the distance
        // text.
        binding.tvDistanceUnit.text = item.distanceUnit
    }

    class GeofenceDetailKeyExtractor : BaseRecyclerAdapter.FilterMatcher<GeofenceReportDetailItem> {
        override fun apply(item: GeofenceReportDetailItem): String = item.geofenceNo
    }
}
