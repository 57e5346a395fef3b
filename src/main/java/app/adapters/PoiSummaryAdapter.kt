/*
 * Binds each POI summary item's vehicle number, POI type, visit text, POI name and driver name
 * into a card. It gives the base adapter's filters the vehicle number as each item's text.
 */
package app.adapters

import android.content.Context
import app.dialogs.BaseRecyclerAdapter
import app.layout.binding.LayAddressSummaryCardBinding
import welratec.trakzee.models.POISummaryItem

class PoiSummaryAdapter(mContext: Context) :
    BaseRecyclerAdapter<POISummaryItem, LayAddressSummaryCardBinding>(LayAddressSummaryCardBinding::inflate) {

    init {
        addFilters(object : FilterMatcher<POISummaryItem> {
            override fun apply(item: POISummaryItem): String {
                return item.vehicleNumber
            }

        })
    }

    override fun bindItem(binding: LayAddressSummaryCardBinding, item: POISummaryItem, position: Int) {
        binding.tvVehicleNumber.text = item.vehicleNumber
        binding.tvPoiType.text = item.poiType
        binding.tvVisited.text = item.visited
        binding.tvPoiName.text = item.poiName
        binding.tvDriverName.text = item.driverName
    }


}
