/*
 * Fills driver cards from ValmeDor summary entries, showing the rating and the total number of
 * violations. The base adapter's search matches on the driver name, and a tap on the count passes
 * that entry to ReportScreen.openViolations.
 */
package app.adapters

import android.content.Context
import app.dialogs.BaseRecyclerAdapter
import app.layout.binding.LayValmeDorSummaryCardItemBinding
import com.welratec.trakzeelocal.R
import valmedor.summary.ReportScreen
import welratec.trakzee.models.ValmeDorSummaryItem

/**
 * Eco-driving summary cards: a driver, the rating and the violation count; tapping the count opens
 * the driver's violations. Search matches the driver name.
 */
class RatingTableAdapter(private val mContext: Context, private val screen: ReportScreen) :
    BaseRecyclerAdapter<ValmeDorSummaryItem.ValmeDorSummary, LayValmeDorSummaryCardItemBinding>(
        LayValmeDorSummaryCardItemBinding::inflate
    ) {

    init {
        addFilters(object : FilterMatcher<ValmeDorSummaryItem.ValmeDorSummary> {
            override fun apply(item: ValmeDorSummaryItem.ValmeDorSummary): String = item.driverName
        })
    }

    override fun bindItem(binding: LayValmeDorSummaryCardItemBinding, item: ValmeDorSummaryItem.ValmeDorSummary, position: Int) {
        binding.tvDriverName.text = item.driverName
        binding.tvRating.text = item.rating
        // The count is the sum of totalViolation over the entry's violations: 2 and 3 give "5"
        // followed by the localized word, and an empty list gives 0.
        binding.tvViolations.text =
            "${item.violations.sumOf { it.totalViolation }} ${mContext.getString(R.string.violations)}"
        binding.tvViolations.setOnClickListener { screen.openViolations(item) }
    }
}
