/*
 * Fills per-vehicle inactivity summary cards with the count of inactive periods and the total and
 * longest inactive hours. Filtering matches on vehicle number, through the selector added in init.
 */
package app.adapters

import android.content.Context
import app.dialogs.BaseRecyclerAdapter
import app.layout.binding.InactiveSummaryCardBinding
import com.welratec.trakzeelocal.R
import welratec.trakzee.models.InactiveSummaryItem

class InactiveSummaryAdapter(private val context: Context) : BaseRecyclerAdapter<InactiveSummaryItem, InactiveSummaryCardBinding>(InactiveSummaryCardBinding::inflate) {
    init {
        addFilters(InactiveSummaryKeySelector())
    }

    override fun bindItem(binding: InactiveSummaryCardBinding, item: InactiveSummaryItem, position: Int) {
        binding.apply {
            tvVehicleNo.text = item.vehicleNo
            // The count is converted to text before display, so a count of 4 shows as 4.
            tvTotalNoOfInactive.text = item.totalNoOfInactive.toString()
            // Both time values get a space and the hrs string after them.
            tvTotalInactiveTime.text = "${item.totalInactiveTime} ${context.getString(R.string.hrs)}"
            tvMaxInactiveTime.text = "${item.maxInactiveTime} ${context.getString(R.string.hrs)}"
        }
    }

    /**
     * Filtering matches against the vehicle number shown in tvVehicleNo.
     */
    class InactiveSummaryKeySelector : FilterMatcher<InactiveSummaryItem> {
        override fun apply(item: InactiveSummaryItem): String {
            return item.vehicleNo
        }
    }
}
