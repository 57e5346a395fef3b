/*
 * Fills one card per trip with the trip number, driver, start and end date and time, locations,
 * distance, duration, alerts, and fuel usage and cost. It only binds text and registers no filter
 * matcher, unlike the summary adapters in this package.
 */
package app.adapters

import androidx.appcompat.app.AppCompatActivity
import app.dialogs.BaseRecyclerAdapter
import app.layout.binding.LayFuelTripSummaryCardDetailsItemBinding
import welratec.trakzee.models.FuelTripListItem
import com.welratec.trakzeelocal.R

class FuelTripDetailsAdapter constructor(private val mContext: AppCompatActivity) :
    BaseRecyclerAdapter<FuelTripListItem.TripData, LayFuelTripSummaryCardDetailsItemBinding>(
        LayFuelTripSummaryCardDetailsItemBinding::inflate
    ) {

    override fun bindItem(
        mBinding: LayFuelTripSummaryCardDetailsItemBinding,
        item: FuelTripListItem.TripData,
        position: Int
    ) {
        with(mBinding) {
            // The title is the localized trip word followed by the trip number.
            tvTripNameCard.text = "${mContext.getString(R.string.trip)} ${item.tripNo}"
            driverNameCard.text = item.driverName
            startPointDate.text = "${item.startDate} ${item.startTime}"
            txtSrcLocation.text = item.startLocation
            txtVehicleDistance.text = item.travelDistance.toString()
            // The unit ends with " - ", for example "km - ".
            txtVehicleDistanceUnit.text = "${item.distanceUnit} - "
            txtVehicleDuration.text = item.travelDuration
            valueAlerts.text = "${item.alerts} ${mContext.getString(R.string.alert_s)}"
            endPointDate.text = "${item.endDate} ${item.endTime}"
            txtDesLocation.text = item.endLocation
            tvFuelUsage.text = item.fuelUsage
            tvFuelCost.text = item.fuelCost
        }
    }
}
