/*
 * Binds per-vehicle trip summary rows: vehicle number, trip count, driver, distance with unit,
 * duration with an hours suffix, alert count with an alerts suffix, and average and maximum speed
 * with their unit. A key function registered in init makes the vehicle number each row's filter
 * key.
 */
package app.adapters

import android.content.Context

import app.dialogs.BaseRecyclerAdapter

import app.layout.binding.TripSummaryBinding

import com.welratec.trakzeelocal.R

import welratec.trakzee.models.TripSummaryItem

class TripSummaryAdapter(private val context: Context) : BaseRecyclerAdapter<TripSummaryItem, TripSummaryBinding>(TripSummaryBinding::inflate) {

    init {
        addFilters(TripSummaryKeyFunction())
    }

    override fun bindItem(binding: TripSummaryBinding, item: TripSummaryItem, position: Int) {
        binding.tvVehicleNo.text = item.vehicleNo
        binding.tvTripsLabel.text = context.getString(R.string.trips)
        // The count is written with a trailing space, and the trips label is set in its own view
        // just above.
        binding.tvTotalTrips.text = "${item.totalTrips} "
        binding.tvDriverName.text = item.driverName


        binding.tvDistance.text = "${item.distance} ${item.distanceUnit}"


        binding.tvDuration.text = "${item.duration} ${context.getString(R.string.hrs)}"

        binding.tvAlerts.text = "${item.alerts} ${context.getString(R.string.alert_s)}"

        // Average and maximum speed share the item's spedUnit value.
        binding.tvAvgSpeed.text = "${item.avg} ${item.spedUnit}"

        binding.tvMaxSpeed.text = "${item.max} ${item.spedUnit}"
    }

    /**
     * Returns the vehicle number as the text the base adapter's filters compare against.
     */
    class TripSummaryKeyFunction : BaseRecyclerAdapter.FilterMatcher<TripSummaryItem> {
        override fun apply(item: TripSummaryItem): String {
            return item.vehicleNo
        }
    }
}
