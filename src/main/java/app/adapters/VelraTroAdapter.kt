/*
 * Binds vehicle event detail cards by copying the item's text fields into their views. At
 * construction a matcher that returns the event field is handed to the base adapter's filters.
 */
package app.adapters

import android.content.Context
import app.layout.binding.VelraTroDetailCardBinding
import app.dialogs.BaseRecyclerAdapter
import welratec.trakzee.models.VelraTroDetailItem

class VelraTroAdapter(mContext: Context) :
    BaseRecyclerAdapter<VelraTroDetailItem, VelraTroDetailCardBinding>(VelraTroDetailCardBinding::inflate) {

    init {
        addFilters(VelraTroKeyExtractor())
    }

    class VelraTroKeyExtractor : BaseRecyclerAdapter.FilterMatcher<VelraTroDetailItem> {
        override fun apply(item: VelraTroDetailItem): String = item.event
    }

    override fun bindItem(
        binding: VelraTroDetailCardBinding,
        item: VelraTroDetailItem,
        position: Int
    ) {
        binding.tvEvent.text = item.event
        binding.tvEventDate.text = item.eventDate
        binding.tvEventBy.text = item.eventBy
        // Mileage and unit share one view, joined by a space, e.g. 120 and km give "120 km".
        binding.tvMileage.text = "${item.mileage} ${item.mileageUnit}"
        binding.tvVehicleNo.text = item.vehicleNo
        binding.tvDescription.text = item.description
    }
}
