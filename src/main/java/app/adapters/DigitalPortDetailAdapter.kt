/*
 * Binds digital-port on/off events into report cards, and picks each card's look by whether its
 * event has an on time. The init block gives the base adapter's filter hook each event's duration.
 * bindItem first fills every text field, then switches the status badge, icon, colours and
 * on-details block between an "Off" style and an "On" style.
 */
package app.adapters

import android.content.Context
import android.view.View
import androidx.core.content.ContextCompat
import app.dialogs.BaseRecyclerAdapter
import com.welratec.trakzeelocal.R
import app.layout.binding.LayDigitalPortDetailCardItemBinding
import welratec.trakzee.models.DigitalPortDetailItem

class DigitalPortDetailAdapter(private val mContext: Context) :
    BaseRecyclerAdapter<DigitalPortDetailItem.Events, LayDigitalPortDetailCardItemBinding>(
        LayDigitalPortDetailCardItemBinding::inflate
    ) {

    /**
     * The matcher returns item.duration, so the base adapter's filtering sees that string for each
     * event, not the time, location or driver text.
     */
    init {
        addFilters(object : FilterMatcher<DigitalPortDetailItem.Events> {
            override fun apply(item: DigitalPortDetailItem.Events): String = item.duration
        })
    }

    override fun bindItem(binding: LayDigitalPortDetailCardItemBinding, item: DigitalPortDetailItem.Events, position: Int) {
        binding.tvOnTime.text = item.onTime
        // Duration and inactive time both get the localized hours suffix; a duration of "02:15"
        // shows as "02:15 " followed by the hrs string.
        binding.tvDuration.text = "${item.duration} ${mContext.getString(R.string.hrs)}"
        binding.tvOnLocation.text = item.onLocation
        binding.tvOffTime.text = item.offTime
        binding.tvOffLocation.text = item.offLocation
        binding.tvInactiveTime.text = "${item.inactiveTime} ${mContext.getString(R.string.hrs)}"
        binding.tvDriver.text = item.driver

        binding.apply {
            // An empty onTime marks an off-only event, so its on-details block is hidden and the
            // stoppage icon and colours are applied. Rows are recycled, so both branches set the
            // badge colour, background, text and duration colour; otherwise a style from another
            // row would carry over.
            if (item.onTime == "") {
                binding.layoutOnDetails.visibility = View.GONE
                binding.imgStatus.setImageResource(R.drawable.ic_trip_report_end)
                binding.tvStatus.setTextColor(ContextCompat.getColor(mContext, R.color.report_stoppage_count))
                binding.tvStatus.setBackgroundDrawable(
                    ContextCompat.getDrawable(mContext, R.drawable.bg_stopagge_title_report)
                )
                binding.tvOnLocation.text = item.onLocation
                binding.tvOnTime.text = item.onTime
                binding.tvDuration.text = "${item.duration} ${mContext.getString(R.string.hrs)}"
                binding.tvDuration.setTextColor(ContextCompat.getColor(mContext, R.color.report_stoppage_count))
                binding.tvStatus.text = "Off"
            } else {
                binding.layoutOnDetails.visibility = View.VISIBLE
                binding.tvStatus.setTextColor(ContextCompat.getColor(mContext, R.color.report_start_text_color))
                binding.tvStatus.setBackgroundDrawable(
                    ContextCompat.getDrawable(mContext, R.drawable.bg_travel_start_time_report)
                )
                binding.tvDuration.setTextColor(ContextCompat.getColor(mContext, R.color.report_start_text_color))
                binding.tvStatus.text = "On"
            }
        }
    }
}
