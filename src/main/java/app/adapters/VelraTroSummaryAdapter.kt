/*
 * Shows a card with the last event date, tire brand, total events and serial number of one item,
 * and gives the base adapter's filters the tire brand as each item's text.
 */
package app.adapters

import android.content.Context
import app.dialogs.BaseRecyclerAdapter
import app.layout.binding.LayVelraTroSummaryCardBinding
import welratec.trakzee.models.VelraTroSummaryItem

class VelraTroSummaryAdapter(mContext: Context) :
    BaseRecyclerAdapter<VelraTroSummaryItem, LayVelraTroSummaryCardBinding>(
        LayVelraTroSummaryCardBinding::inflate
    ) {

    init {
        addFilters(object : TextExtractor<VelraTroSummaryItem> {
            override fun apply(item: VelraTroSummaryItem): String {
                return item.tireBrand
            }

        })
    }

    override fun bindItem(
        binding: LayVelraTroSummaryCardBinding,
        item: VelraTroSummaryItem,
        position: Int
    ) {
        try {
            // Keeps only the text before the first space, so "day time" shows "day"; split always
            // returns at least one element, and an empty value shows empty text.
            val split = item.lastEventDate.split(" ", limit = 2).firstOrNull() ?: ""
            binding.tvLastEventDate.text = split
        } catch (e: Exception) {
            e.printStackTrace()
        }
        binding.tvTireBrand.text = item.tireBrand
        binding.tvTotalEvents.text = item.totalEvents.toString()
        binding.tvSerialNo.text = item.serialNo
    }



}
