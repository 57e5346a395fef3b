/*
 * Fills vehicle cost cards with cost per distance, per day and per hour, each preceded by the
 * currency symbol for the item's currency unit. Filtering matches on vehicleInfo, through the
 * selector added in init.
 */
package app.adapters

import app.dialogs.BaseRecyclerAdapter
import app.layout.binding.VehicleCostCardBinding
import app.utils.ViewUtils.getCurrencySymbol
import welratec.trakzee.models.VehicleCostSummaryItem
import android.content.Context

class VehicleCostSummaryAdapter(mContext: Context) : BaseRecyclerAdapter<VehicleCostSummaryItem, VehicleCostCardBinding>(VehicleCostCardBinding::inflate) {
    init {
        addFilters(VehicleCostSummaryKeySelector())
    }

    override fun bindItem(binding: VehicleCostCardBinding, item: VehicleCostSummaryItem, position: Int) {
        binding.tvVehicleInfo.text = item.vehicleInfo
        // The symbol is looked up again for each field from the same currency unit, and each value
        // shows as the symbol, a space and the number.
        binding.tvCostPerDistance.text = "${getCurrencySymbol(item.getCurrencyUnit())} ${item.costPerDistance1.toString()}"
        binding.tvCostPerDay.text = "${getCurrencySymbol(item.getCurrencyUnit())} ${item.costPerDay1.toString()}"
        binding.tvCostPerHour.text = "${getCurrencySymbol(item.getCurrencyUnit())} ${item.costPerHour1.toString()}"
    }

    /**
     * Filtering matches against vehicleInfo, the same text shown in tvVehicleInfo.
     */
    internal class VehicleCostSummaryKeySelector : FilterMatcher<VehicleCostSummaryItem> {
        override fun apply(item: VehicleCostSummaryItem): String {
            return item.vehicleInfo
        }
    }
}
