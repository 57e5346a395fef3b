/*
 * Fills cards from ValmeDor detail entries through BaseRecyclerAdapter's inflate-and-bind cycle,
 * one card per entry with its violation, date-time and penalty.
 */
package adapters

import android.content.Context
import app.dialogs.BaseRecyclerAdapter
import app.layout.binding.LayValmeDorDetailCardItemBinding
import welratec.trakzee.models.ValmeDorDetailItem

/**
 * Cards of the eco-driving detail: each violation with its time and penalty. Search matches the
 * violation name.
 */
class ValmeDorAdapter(private val mContext: Context) :
    BaseRecyclerAdapter<ValmeDorDetailItem.ValmeDorDetail, LayValmeDorDetailCardItemBinding>(LayValmeDorDetailCardItemBinding::inflate) {

    init {
        // Registered once at construction, so the base adapter's search compares typed text with
        // the violation text only, never the date or penalty.
        addFilters(object : FilterMatcher<ValmeDorDetailItem.ValmeDorDetail> {
            override fun apply(item: ValmeDorDetailItem.ValmeDorDetail): String = item.violation
        })
    }

    override fun bindItem(binding: LayValmeDorDetailCardItemBinding, item: ValmeDorDetailItem.ValmeDorDetail, position: Int) {
        binding.tvViolation.text = item.violation
        binding.tvDateTime.text = item.dateTime
        // The penalty is not text, so toString turns it into what the TextView shows.
        binding.tvPenalty.text = item.penalty.toString()
    }
}
