/*
 * Fills a card for each SMS/email alert entry: alert type, alert time and send frequency. Tick or
 * cross icons show whether an email and an SMS were sent. The alert time is registered as the
 * filter text.
 */
package app.adapters

import android.content.Context
import app.dialogs.BaseRecyclerAdapter
import com.welratec.trakzeelocal.R
import app.layout.binding.SmsEmailDetailCardBinding
import welratec.trakzee.models.SMSEmailDetailModel

class SmsEmailDetailAdapter(mContext: Context) :
    BaseRecyclerAdapter<SMSEmailDetailModel, SmsEmailDetailCardBinding>(SmsEmailDetailCardBinding::inflate) {
    init {
        addFilters(SmsEmailDetailTitleProvider())
    }

    override fun bindItem(
        binding: SmsEmailDetailCardBinding,
        item: SMSEmailDetailModel,
        position: Int,
    ) {
        binding.msg.text = item.alertType
        binding.msgTime.text = item.alertTime
        binding.freq.text = item.smsSend
        // The boolean flags choose the background drawable, tick for true and cross for false, for
        // the email and SMS views.
        if (item.email) binding.email.setBackgroundResource(R.drawable.ic_driver_alert_tick)
        else binding.email.setBackgroundResource(R.drawable.ic_driver_alert_cross)
        if (item.sms) binding.sms.setBackgroundResource(R.drawable.ic_driver_alert_tick)
        else binding.sms.setBackgroundResource(R.drawable.ic_driver_alert_cross)
    }

    private class SmsEmailDetailTitleProvider :
        BaseRecyclerAdapter.FilterMatcher<SMSEmailDetailModel> {
        override fun apply(item: SMSEmailDetailModel): String {
            // Filtering matches against alertTime, not the alert type shown as the message.
            return item.alertTime
        }
    }
}
