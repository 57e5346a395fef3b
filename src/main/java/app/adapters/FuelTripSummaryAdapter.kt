/*
 * Binds one card per vehicle with its trip summary: trip count, driver, distance, duration in
 * hours, alerts, average and maximum speed, and fuel usage and cost. The init block registers
 * FuelTripSummaryLabeler so the base adapter can filter rows by vehicle number.
 */
package app.adapters

import android.content.Context
import app.dialogs.BaseRecyclerAdapter
import app.layout.binding.LayFuelTripSummaryCardItemBinding
import welratec.trakzee.models.FuelTripSummaryItem
import com.welratec.trakzeelocal.R

class FuelTripSummaryAdapter constructor(private val mContext: Context) : BaseRecyclerAdapter<FuelTripSummaryItem, LayFuelTripSummaryCardItemBinding>(
    LayFuelTripSummaryCardItemBinding::inflate
) {
    init {
        addFilters(FuelTripSummaryLabeler())
    }

    override fun bindItem(mBinding: LayFuelTripSummaryCardItemBinding, item: FuelTripSummaryItem, position: Int) {
        with(mBinding) {
            tvVehicleNoCard.text = item.vehicleNo
            // The trips label and the count go into separate views, and the count keeps a trailing
            // space.
            valueTripCount.text = mContext.getString(R.string.trips)
            valueTripCountValue.text = "${item.totalTrips} "
            driverNameCard.text = item.driverName
            txtVehicleDistance.text = "${item.distance} ${item.distanceUnit}"
            txtVehicleDuration.text = "${item.duration} ${mContext.getString(R.string.hrs)}"
            valueAlerts.text = "${item.alerts} ${mContext.getString(R.string.alert_s)}"
            // Despite their names, valueDistance shows the average speed and valueDuration the
            // maximum speed, each followed by spedUnit.
            valueDistance.text = "${item.avg} ${item.spedUnit}"
            valueDuration.text = "${item.max} ${item.spedUnit}"
            tvFuelUsage.text = item.fuelUsage
            tvFuelCost.text = item.fuelCost
        }
    }
}
