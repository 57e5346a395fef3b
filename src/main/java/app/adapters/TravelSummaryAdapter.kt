/*
 * Fills a travel card for one vehicle. Four progress bars show running, stop, idle and inactive
 * time as shares of their sum, and each bar gets its own drawable resource. The raw duration
 * strings, speeds and distance are shown as text. parseDuration turns each duration string into a
 * float used only for those shares. The vehicle number is the text given to the base adapter's
 * filters.
 */
package app.adapters

import android.content.Context
import androidx.core.content.ContextCompat
import app.dialogs.BaseRecyclerAdapter
import com.welratec.trakzeelocal.R
import app.layout.binding.LayTravelSummaryCardItemBinding
import welratec.trakzee.models.TravelAndStopSummaryItem

class TravelSummaryAdapter(private val mContext: Context) :
    BaseRecyclerAdapter<TravelAndStopSummaryItem, LayTravelSummaryCardItemBinding>(
        LayTravelSummaryCardItemBinding::inflate
    ) {

    init {
        addFilters(object : FilterMatcher<TravelAndStopSummaryItem> {
            override fun apply(item: TravelAndStopSummaryItem): String {
                return item.vehicleNumber
            }

        })
    }

    override fun bindItem(
        binding: LayTravelSummaryCardItemBinding,
        item: TravelAndStopSummaryItem,
        position: Int
    ) {
        // All four values come from the same parser, so only their ratios matter for the bars.
        val totalRunningTime = parseDuration(item.runningtime)
        val totalStopTime = parseDuration(item.stoptime)
        val totalIdleTime = parseDuration(item.ideltime)
        val totalInactiveTime = parseDuration(item.inactivetime)
        val totalDuration =
            totalRunningTime + totalStopTime + totalIdleTime + totalInactiveTime

        // Each bar is the truncated integer percent of the sum, so the four can add to less than
        // 100; if every duration parses to 0 the ratios are NaN, which toInt turns into 0 for each
        // bar.
        binding.progressRunning.progress = ((totalRunningTime / totalDuration) * 100f).toInt()
        binding.progressStop.progress = ((totalStopTime / totalDuration) * 100f).toInt()
        binding.progressIdle.progress = ((totalIdleTime / totalDuration) * 100f).toInt()
        binding.progressInactive.progress = ((totalInactiveTime / totalDuration) * 100f).toInt()

        binding.progressRunning.progressDrawable =
            ContextCompat.getDrawable(getContext(), R.drawable.progress_travel_summary_card_detail_running)
        binding.progressStop.progressDrawable =
            ContextCompat.getDrawable(getContext(), R.drawable.progress_travel_summary_card_detail_stop)
        binding.progressIdle.progressDrawable =
            ContextCompat.getDrawable(getContext(), R.drawable.progress_travel_summary_card_detail_idle)
        binding.progressInactive.progressDrawable =
            ContextCompat.getDrawable(getContext(), R.drawable.progress_travel_summary_card_detail_inactive)

        binding.tvVehicleNumber.text = item.vehicleNumber
        binding.tvDriverName.text = item.driverName
        // Text shows the original duration strings with the hours unit, not the parsed floats.
        binding.tvRunningTime.text = "${item.runningtime} ${mContext.getString(R.string.hrs)}"
        binding.tvStopTime.text = "${item.stoptime} ${mContext.getString(R.string.hrs)}"
        binding.tvIdleTime.text = "${item.ideltime} ${mContext.getString(R.string.hrs)}"
        binding.tvInactiveTime.text = "${item.inactivetime} ${mContext.getString(R.string.hrs)}"
        binding.tvAvgSpeed.text = item.avgspeed
        binding.tvMaxSpeed.text = item.maxspeed
        binding.tvRunningDistance.text = item.runningdistance.toString()
        binding.tvDistanceUnit.text = item.distanceUnit
    }

    /**
     * Reads the first two colon-separated fields as hours and minutes.
     */
    private fun parseDuration(duration: String): Float {
        var totalTimeAsPercentage: Float = 0f
        // Any parse failure is printed and the running total so far is returned; a value with no
        // colon such as "5" fails on the second field and gives 0.
        try {
            val splitDuration = duration.split(":")
            splitDuration.forEachIndexed { index, _ ->
                totalTimeAsPercentage +=
                    ((splitDuration[0].toFloat() * 60) + splitDuration[1].toFloat())
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return totalTimeAsPercentage
    }


}
