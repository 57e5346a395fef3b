package app.adapters

import android.content.Context
import app.dialogs.BaseRecyclerAdapter
import app.layout.binding.DormeRaCardBinding
import com.welratec.trakzeelocal.R
import welratec.trakzee.models.DormeRaDetailModel

internal class DormeRaAdapter(mContext: Context): BaseRecyclerAdapter<DormeRaDetailModel, DormeRaCardBinding>(DormeRaCardBinding::inflate) {

    init {
        addFilters(DormeRaKeySelector())

    }

    /**
     * Filtering matches against the alert time string, not the vehicle or driver.
     */
    class DormeRaKeySelector : FilterMatcher<DormeRaDetailModel> {
        override fun apply(item: DormeRaDetailModel): String {
            return item.alertTime
        }
    }
    override fun bindItem(binding: DormeRaCardBinding, item: DormeRaDetailModel, position: Int) {
        binding.apply {
            tvAlertInfo.text = item.alertInfo
            tvLocation.text = item.location
            tvAlertTime.text = item.alertTime
            tvObjectNumber.text = item.objectNumber
            // Both the tick and the cross branch set a background, so a recycled view never keeps
            // the icon from the row it showed before. Email sets ivEmail and SMS sets ivSms.
            if (item.email)
                ivEmail.setBackgroundResource(R.drawable.ic_driver_alert_tick)
            else
                ivEmail.setBackgroundResource(R.drawable.ic_driver_alert_cross)

            if (item.sms)
                ivSms.setBackgroundResource(R.drawable.ic_driver_alert_tick)
            else
                ivSms.setBackgroundResource(R.drawable.ic_driver_alert_cross)
        }
    }
}
