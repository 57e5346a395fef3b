/*
 * Binds RFID summary cards by copying each item's vehicle number, step-in/out state, tag, time,
 * allocation and location into the card's text views.
 */
package app.adapters

import android.content.Context
import app.dialogs.BaseRecyclerAdapter
import app.layout.binding.LayRfidSummaryCardItemBinding
import welratec.trakzee.models.RFIDDataItem

class RfidSummaryAdapter(mContext: Context) :
    BaseRecyclerAdapter<RFIDDataItem, LayRfidSummaryCardItemBinding>(LayRfidSummaryCardItemBinding::inflate) {

    init {
        // The vehicle number is the text that the base adapter's filter matches this row on.
        addFilters(object : FilterMatcher<RFIDDataItem> {
            override fun apply(item: RFIDDataItem): String {
                return item.vehicleNumber
            }
        })
    }

    override fun bindItem(binding: LayRfidSummaryCardItemBinding, item: RFIDDataItem, position: Int) {
        binding.vehicleNumber.text = item.vehicleNumber
        binding.stepInOut.text = item.stepInOut
        binding.rfidTag.text = item.rfidTag
        binding.time.text = item.time
        binding.allocatedTo.text = item.allocatedTo
        binding.location.text = item.location
    }
}
