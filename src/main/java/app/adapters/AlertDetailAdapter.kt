/*
 * Binds alert detail records into cards and registers each item's location as the text the base
 * adapter's filtering matches. bindItem copies the comment, location and date/time. It shows the
 * duration with its hrs unit only when a duration is present, and falls back to "--" for a missing
 * driver. It also shows a tick or a cross for the email and sms flags.
 */
package app.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.dialogs.BaseRecyclerAdapter
import app.dialogs.BaseRecyclerAdapter.FilterMatcher
import app.layout.binding.LayObjectAlertDetailBinding
import com.welratec.trakzeelocal.R
import welratec.trakzee.models.AlertDetailCardItem

class AlertDetailAdapter(mContext: Context) :
    BaseRecyclerAdapter<AlertDetailCardItem, LayObjectAlertDetailBinding>(AlertDetailInflater::inflate) {

    private val context: Context = mContext

    init {
        // The location text is registered as what filtering matches against.
        addFilters(AlertLocationExtractor)
    }

    override fun bindItem(binding: LayObjectAlertDetailBinding, item: AlertDetailCardItem, position: Int) {

        binding.tvComment.text = item.getComment()
        binding.tvLocation.text = item.getLocation()
        // Date and time are joined directly, with no separator between them.
        binding.tvDateTime.text = item.getDate() + item.getTime()
        // An empty duration string hides both the value and the unit, so the unit never appears on
        // its own.
        if (item.getTotalDuration() != "") {
            binding.tvDuration.text = item.getTotalDuration()
            binding.tvDurationUnit.text = context.getString(R.string.hrs)
            binding.tvDuration.visibility = View.VISIBLE
            binding.tvDurationUnit.visibility = View.VISIBLE
        } else {
            binding.tvDuration.visibility = View.GONE
            binding.tvDurationUnit.visibility = View.GONE
        }
        // Null or blank driver names are shown as "--".
        binding.tvDriver.text = if (item.getDriver().isNullOrBlank()) "--" else item.getDriver()
        // The email and sms flags each pick a tick background when true and a cross when false.
        if (item.getEmail()) {
            binding.ivEmail.setBackgroundResource(R.drawable.ic_driver_alert_tick)
        } else {
            binding.ivEmail.setBackgroundResource(R.drawable.ic_driver_alert_cross)
        }

        if (item.getSms()) {
            binding.ivSms.setBackgroundResource(R.drawable.ic_driver_alert_tick)
        } else {
            binding.ivSms.setBackgroundResource(R.drawable.ic_driver_alert_cross)
        }
    }

    /**
     * Supplies each item's location to the base adapter's filter.
     */
    private object AlertLocationExtractor : FilterMatcher<AlertDetailCardItem> {
        override fun apply(item: AlertDetailCardItem): String {
            return item.getLocation()
        }
    }

    private object AlertDetailInflater {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): LayObjectAlertDetailBinding {
            return LayObjectAlertDetailBinding.inflate(inflater, parent, attachToParent)
        }
    }
}
