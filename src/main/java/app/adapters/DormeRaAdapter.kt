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
            f.text = item.alertInfo
            e.text = item.location
            d.text = item.alertTime
            g.text = item.objectNumber
            // Both the tick and the cross branch set a background, so a recycled view never keeps
            // the icon from the row it showed before. Email sets b and SMS sets c.
            if (item.email)
                b.setBackgroundResource(R.drawable.ic_driver_alert_tick)
            else
                b.setBackgroundResource(R.drawable.ic_driver_alert_cross)

            if (item.sms)
                c.setBackgroundResource(R.drawable.ic_driver_alert_tick)
            else
                c.setBackgroundResource(R.drawable.ic_driver_alert_cross)
        }
    }
}
