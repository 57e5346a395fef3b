/*
 * Shows one vehicle's idle summary on a card: idle count, total and longest idle time with unit
 * strings, and the address and period of the longest idle. A zero count hides the longest-idle
 * block and pins the summary row to the card's bottom. Any other count clears that pin and shows
 * the block. The vehicle number is the text handed to the base adapter's filters.
 */
package app.adapters

import android.content.Context
import android.view.View
import androidx.constraintlayout.widget.ConstraintSet
import app.dialogs.BaseRecyclerAdapter
import com.welratec.trakzeelocal.R
import app.utils.ConstraintSetBuilder
import app.layout.binding.LayIdleSummaryCardItemBinding
import welratec.trakzee.extra.ConstraintSide
import welratec.trakzee.models.IdleSummaryItem
import app.utils.ViewUtils

class IdleSummaryAdapter(private val mContext: Context) :
    BaseRecyclerAdapter<IdleSummaryItem, LayIdleSummaryCardItemBinding>(LayIdleSummaryCardItemBinding::inflate) {

    init {
        addFilters(object : TextExtractor<IdleSummaryItem> {
            override fun apply(item: IdleSummaryItem): String {
                return item.vehicleNo
            }

        })
    }

    override fun bindItem(binding: LayIdleSummaryCardItemBinding, item: IdleSummaryItem, position: Int) {
        binding.tvVehicleNo.text = item.vehicleNo
        binding.tvTotalIdles.text = "${item.totalNoOfIdle} ${mContext.getString(R.string.idles)}"
        binding.tvTotalIdleTime.text = "${item.totalIdleTime} ${mContext.getString(R.string.hrs)}"
        binding.tvMaxIdleTime.text = "${item.maxIdleTime} ${mContext.getString(R.string.hrs)}"
        binding.tvMaxIdleAddress.text = item.maxIdleAddress
        binding.tvMaxIdlePeriod.text = "${item.maxIdleStartTime} - ${item.maxIdleEndTime}"

        // With no idles the longest-idle block has nothing to show, so it is removed from layout
        // and the card closes under the summary row.
        if (item.totalNoOfIdle.toInt() == 0) {
            binding.maxIdleDetail.visibility = View.GONE
            val constraintSet = ConstraintSetBuilder()
            constraintSet.cloneFrom(binding.ConstraintSummery)
            constraintSet.margin = ViewUtils.getPixelSizeX(10).toInt()
            val bottomMargin = constraintSet.margin
            // The margin is read back from the builder after being set; a null reading falls back
            // to the connect overload without a margin.
            if (bottomMargin != null) {
                constraintSet.connect(
                    binding.idleSummaryRow.id, ConstraintSet.BOTTOM,
                    ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM,
                    bottomMargin
                )
            } else {
                constraintSet.connect(
                    binding.idleSummaryRow.id, ConstraintSet.BOTTOM,
                    ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM
                )
            }
            constraintSet.applyTo(binding.ConstraintSummery)
        } else {
            val constraintSet = ConstraintSetBuilder()
            constraintSet.cloneFrom(binding.ConstraintSummery)
            // Both branches set constraints and visibility explicitly because a recycled card
            // keeps what the last bind left; clearing this bottom link undoes a zero-idle pin
            // before the block is shown.
            constraintSet.clear(binding.idleSummaryRow.id, ConstraintSide.BOTTOM)
            constraintSet.applyTo(binding.ConstraintSummery)
            binding.maxIdleDetail.visibility = View.VISIBLE
        }
    }


}

/**
 * Private alias so bindItem can name the binding's constraintSummery view as ConstraintSummery; it
 * adds no behaviour.
 */
private val LayIdleSummaryCardItemBinding.ConstraintSummery get() = constraintSummery
