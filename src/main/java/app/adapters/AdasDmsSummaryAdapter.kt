/*
 * Shows one card per ADAS/DMS summary item in a recycler list. The base adapter inflates the
 * binding and calls bindItem, which fills in the vehicle number and the two event counts. At
 * construction a matcher that returns the vehicle number is handed to the base adapter's filters.
 */
package app.adapters

import android.content.Context
import com.welratec.trakzeelocal.R
import app.layout.binding.ObjectAdasDmsSummaryItemBinding
import app.dialogs.BaseRecyclerAdapter
import welratec.trakzee.models.AdasDmsObjectSummaryItem

class AdasDmsSummaryAdapter(private val mContext: Context) : BaseRecyclerAdapter<AdasDmsObjectSummaryItem, ObjectAdasDmsSummaryItemBinding>(ObjectAdasDmsSummaryItemBinding::inflate) {
    init {
        addFilters(AdasDmsKeyExtractor())
    }

    class AdasDmsKeyExtractor : BaseRecyclerAdapter.FilterMatcher<AdasDmsObjectSummaryItem> {
        override fun apply(item: AdasDmsObjectSummaryItem): String = item.vehicleNo
    }

    override fun bindItem(
        binding: ObjectAdasDmsSummaryItemBinding,
        item: AdasDmsObjectSummaryItem,
        position: Int
    ) {
        binding.tvVehicleNo.text = item.vehicleNo
        // Each count is followed by a space and the localized events string, e.g. 3 becomes "3 "
        // plus that string; the context is kept only for this lookup.
        binding.tvAdasEvents.text =
            item.adasEventCount.toString() + " " + mContext.getString(R.string.events)
        binding.tvDmsEvents.setText(
            item.dmsEventCount.toString() + " " + mContext.getString(R.string.events)
        )
    }
}
