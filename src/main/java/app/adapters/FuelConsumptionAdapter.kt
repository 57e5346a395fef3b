/*
 * Fills a fuel consumption card for each FuelConsumptionItem and registers the vehicle number as
 * filter text. Only the working duration gets a unit label.
 */
package app.adapters

import android.content.Context
import app.dialogs.BaseRecyclerAdapter
import com.welratec.trakzeelocal.R
import app.layout.binding.FuelConsumptionCardBinding
import welratec.trakzee.models.FuelConsumptionItem

class FuelConsumptionAdapter(mContext: Context) :
    BaseRecyclerAdapter<FuelConsumptionItem, FuelConsumptionCardBinding>(
        FuelConsumptionCardBinding::inflate,
    ) {
    private val context = mContext

    init {
        // Filtering uses the item's vehicleNumber through the nested provider.
        addFilters(FuelConsumptionTitleProvider())
    }

    override fun bindItem(
        binding: FuelConsumptionCardBinding,
        item: FuelConsumptionItem,
        position: Int,
    ) {
        binding.vehicleNumber.text = item.vehicleNumber
        // These fields are converted with toString, so they appear as plain values with no unit.
        binding.sensor.text = item.sensor.toString()
        binding.fuelDistance.text = item.fuelDistance.toString()
        binding.duration.text = item.duration.toString()
        binding.mileageSensor.text = item.mileageSensor.toString()
        // workingDuration is joined as text with the "hrs" string resource, unlike the numeric
        // fields around it.
        binding.workingDuration.text =
            item.workingDuration + " " + context.getString(R.string.hrs)
        binding.distance.text = item.distance.toString()
    }

    private class FuelConsumptionTitleProvider :
        BaseRecyclerAdapter.TextExtractor<FuelConsumptionItem> {
        override fun apply(item: FuelConsumptionItem): String {
            return item.vehicleNumber
        }
    }
}
