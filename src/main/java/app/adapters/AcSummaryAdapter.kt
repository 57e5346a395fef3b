/*
 * Fills one card per AcSummaryItem, adding a unit label to each on/off duration, on/off count,
 * distance, running and idle value. It registers the vehicle number as the item's text for the
 * base adapter's filters.
 */
package app.adapters

import android.content.Context
import app.dialogs.BaseRecyclerAdapter
import com.welratec.trakzeelocal.R
import app.layout.binding.AcSummaryCardBinding
import welratec.trakzee.models.AcSummaryItem

class AcSummaryAdapter(mContext: Context) :
    BaseRecyclerAdapter<AcSummaryItem, AcSummaryCardBinding>(AcSummaryCardBinding::inflate) {
    private val context = mContext

    init {
        // The provider gives each item's vehicleNo as the text that the base adapter's filtering
        // works with.
        addFilters(AcSummaryTitleProvider())
    }

    override fun bindItem(binding: AcSummaryCardBinding, item: AcSummaryItem, position: Int) {
        binding.vehicleInfo.text = item.vehicleNo
        binding.duration.text = item.onDuration + " " + context.getString(R.string.hrs)
        binding.durationOff.text = item.offDuration + " " + context.getString(R.string.hrs)
        binding.timeOn.text = item.onTimes + " " + context.getString(R.string.time_s)
        binding.offTimes.text = item.offTimes + " " + context.getString(R.string.time_s)
        // The distance unit comes from the item instead of a string resource, so each row shows
        // its own unit next to both distances.
        binding.kmOn.text = item.onDistance + " " + item.distanceUnit
        binding.kmOff.text = item.offDistance + " " + item.distanceUnit
        binding.running.text = item.running + " " + context.getString(R.string.hrs)
        binding.idle.text = item.idle + " " + context.getString(R.string.hrs)
        binding.driver.text = item.driver
    }

    private class AcSummaryTitleProvider : BaseRecyclerAdapter.FilterMatcher<AcSummaryItem> {
        override fun apply(item: AcSummaryItem): String {
            return item.vehicleNo
        }
    }
}
