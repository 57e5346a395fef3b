/*
 * Fills port summary cards from DigitalPortSummaryItem.Ports rows and lets the list be filtered by
 * vehicle number. The base adapter inflates DigitalPortSummaryCardBinding and calls bindItem for
 * each row. The key selector added in init gives the string the filter matches against.
 */
package app.adapters

import android.content.Context
import app.dialogs.BaseRecyclerAdapter
import app.layout.binding.DigitalPortSummaryCardBinding
import com.welratec.trakzeelocal.R
import app.utils.MarkerIconFactory
import welratec.trakzee.models.DigitalPortSummaryItem

class DigitalPortSummaryAdapter(val mContext: Context) : BaseRecyclerAdapter<DigitalPortSummaryItem.Ports, DigitalPortSummaryCardBinding>(DigitalPortSummaryCardBinding::inflate) {
    init {
        addFilters(DigitalPortSummaryKeySelector())
    }

    class DigitalPortSummaryKeySelector : FilterMatcher<DigitalPortSummaryItem.Ports> {
        override fun apply(item: DigitalPortSummaryItem.Ports): String {
            return item.vehicleNo
        }
    }

    override fun bindItem(
        binding: DigitalPortSummaryCardBinding,
        item: DigitalPortSummaryItem.Ports,
        position: Int
    ) {
        binding.apply {
            val portName = item.port
            // The icon comes from the port name through MarkerIconFactory, so rows for the same
            // port share an icon.
            val icon = MarkerIconFactory.get(mContext).icon(portName)
            ivPortIcon.setImageResource(icon)
            tvVehicleNo.text = item.vehicleNo
            // Durations get the hrs string and counts get the times_report string after a space;
            // an openDuration of 3 shows as 3, a space, then the hrs text.
            tvOpenDuration.text = "${item.openDuration} ${mContext.getString(R.string.hrs)}"
            tvNoOfOpen.text = "${item.noOfOpen} ${mContext.getString(R.string.times_report)}"
            tvCloseDuration.text = "${item.closeDuration} ${mContext.getString(R.string.hrs)}"
            tvNoOfClose.text = "${item.noOfClose} ${mContext.getString(R.string.times_report)}"
            tvDriverName.text = item.driverName
            tvPort.text = item.port
        }
    }
}
