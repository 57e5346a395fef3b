/*
 * Binds driver score cards, colours each score by band, and uses the driver name as the filter
 * text.
 */
package app.adapters

import android.content.Context
import androidx.core.content.ContextCompat
import app.dialogs.BaseRecyclerAdapter
import com.welratec.trakzeelocal.R
import formatting.NumberFormatUtil
import app.layout.binding.LayRagscoreCardSummaryBinding
import welratec.trakzee.models.RagScoreItem

class RagScoreAdapter(mContext: Context) :
    BaseRecyclerAdapter<RagScoreItem, LayRagscoreCardSummaryBinding>(LayRagscoreCardSummaryBinding::inflate) {
    private val context = mContext

    init {
        // The driver name is the text that the base adapter's filter matches rows on.
        addFilters(object : FilterMatcher<RagScoreItem> {
            override fun apply(item: RagScoreItem): String {
                return item.driverName
            }
        })
    }

    override fun bindItem(binding: LayRagscoreCardSummaryBinding, item: RagScoreItem, position: Int) {
        binding.driverName.text = item.driverName
        // Distance and driving time are shown with their unit labels from resources.
        binding.distance.text = "${ item.distance } ${context.getString(R.string.Km)}"
        binding.drivingTime.text = "${ item.drivingTime } ${context.getString(R.string.hrs)}"
        binding.score.text = NumberFormatUtil.formatScore(item.totalScore).toString()
        // A score up to 150 takes the first colour, above 150 up to 300 the yellow chart colour,
        // and anything above 300 the third, so 150, 300 and 301 each land in a different band.
        when {
            item.totalScore <= 150 -> binding.score.setTextColor(ContextCompat.getColor(context,R.color.report_start_text_color))
            item.totalScore > 150 && item.totalScore <= 300 -> binding.score.setTextColor(ContextCompat.getColor(context,R.color.color_chart_yellow))
            else -> binding.score.setTextColor(ContextCompat.getColor(context,R.color.report_stoppage_count))
        }
    }
}
