/*
 * Fills a card for each SMS/email summary: the object number and the counts of SMS and email sent,
 * each with a unit string. Tapping the object number builds a VehicleInfoDialog with a one-entry
 * list holding the object model. The object number is registered as filter text.
 */
package app.adapters

import android.content.Context
import android.view.View
import app.dialogs.BaseRecyclerAdapter
import com.welratec.trakzeelocal.R
import app.layout.binding.SmsEmailSummaryCardBinding
import app.utils.VehicleInfoDialog
import welratec.trakzee.models.SMSEmailSummayModel
import welratec.trakzee.models.VehicleInfoItem

class SmsEmailSummaryAdapter(mContext: Context) :
    BaseRecyclerAdapter<SMSEmailSummayModel, SmsEmailSummaryCardBinding>(SmsEmailSummaryCardBinding::inflate) {
    private val context = mContext

    init {
        addFilters(SmsEmailSummaryTitleProvider())
    }

    /**
     * Builds the info list with a single object-model entry and its device icon, then constructs
     * VehicleInfoDialog with the object number as its heading.
     */
    private fun SmsEmailSummaryAdapter.showObjectInfo(
        item: SMSEmailSummayModel,
        view: View,
    ) {
        val info = ArrayList<VehicleInfoItem>()

        info.add(
            VehicleInfoItem(
                getContext().getString(R.string.object_model),
                item.objectModel,
                R.drawable.ic_device_info,
            ),
        )
        VehicleInfoDialog(getContext(), item.objectNumber, info)
    }

    override fun bindItem(
        binding: SmsEmailSummaryCardBinding,
        item: SMSEmailSummayModel,
        position: Int,
    ) {
        binding.vehicleInfo.text = item.objectNumber
        binding.smsSend.text = item.sentSms + " " + context.getString(R.string.sms)
        binding.email.text = item.sentEmail + " " + context.getString(R.string.emails)

        // on vehicle name click
        binding.vehicleInfo.setOnClickListener { view: View ->
            this.showObjectInfo(
                item,
                view,
            )
        }
    }

    private class SmsEmailSummaryTitleProvider :
        BaseRecyclerAdapter.FilterMatcher<SMSEmailSummayModel> {
        override fun apply(item: SMSEmailSummayModel): String {
            // Filtering uses objectNumber, the same text shown in vehicleInfo.
            return item.objectNumber
        }
    }
}
