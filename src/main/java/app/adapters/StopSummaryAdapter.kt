/*
 * Binds stop summary cards by turning each numeric field into text followed by a localized unit
 * such as stops, hours or alerts. At construction a matcher that returns the vehicle number is
 * handed to the base adapter's filters.
 */
package app.adapters

import android.content.Context
import com.welratec.trakzeelocal.R
import app.layout.binding.StopSummaryCardItemBinding
import app.dialogs.BaseRecyclerAdapter
import welratec.trakzee.models.StopSummaryItem

class StopSummaryAdapter(private val mContext: Context) : BaseRecyclerAdapter<StopSummaryItem, StopSummaryCardItemBinding>(StopSummaryCardItemBinding::inflate) {
    init {
        addFilters(StopSummaryKeyExtractor())
    }

    class StopSummaryKeyExtractor : BaseRecyclerAdapter.FilterMatcher<StopSummaryItem> {
        override fun apply(item: StopSummaryItem): String = item.vehicleNumber
    }

    override fun bindItem(
        binding: StopSummaryCardItemBinding,
        item: StopSummaryItem,
        position: Int
    ) {
        binding.tvVehicleNumber.text = item.vehicleNumber
        // Safe calls skip views that are absent from the inflated layout; tvVehicleNumber and
        // tvAlert are written without them.
        binding.tvTotalStop?.text = item.totalstop.toString() + " " + mContext.getString(R.string.stops)
        binding.tvStopTime?.text = item.stoptime.toString() + " " + mContext.getString(R.string.hrs)
        binding.tvAlert.text = item.alert.toString() + " " + mContext.getString(R.string.alert_s)
        binding.tvMaxStop?.text = item.maxStop.toString() + " " + mContext.getString(R.string.hrs)
        binding.tvMaxStoppageAddress?.text = item.maxStoppageAddress
        // Start and end are joined by " - ", e.g. 10:00 and 10:30 give "10:00 - 10:30".
        binding.tvMaxStoppageTime?.text = item.maxStoppageStartTime.toString() + " - " + item.maxStoppageEndTime
    }
}
