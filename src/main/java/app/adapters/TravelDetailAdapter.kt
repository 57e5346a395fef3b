/*
 * Binds a travel summary row. It parses the running, stop, idle and inactive durations into
 * numbers, turns each into a share of their sum for four progress bars and splits the ignition on
 * and off timestamps into date and time. It also shows distance, the raw duration texts with an
 * hours suffix and the speeds with their unit. Parse and split errors are printed and the row is
 * still bound.
 */
package app.adapters

import android.content.Context

import androidx.core.content.ContextCompat

import app.dialogs.BaseRecyclerAdapter

import app.layout.binding.TravelSummaryDetailBinding

import com.welratec.trakzeelocal.R

import welratec.trakzee.models.TravelDetailItem

class TravelDetailAdapter(private val context: Context) : BaseRecyclerAdapter<TravelDetailItem, TravelSummaryDetailBinding>(TravelSummaryDetailBinding::inflate) {

    override fun bindItem(binding: TravelSummaryDetailBinding, item: TravelDetailItem, position: Int) {
        // Converts an "hh:mm" value into minutes, summed once per part; 0 when it cannot be parsed
        fun String.parseDuration(): Float {
            var totalTime = 0f
            try {
                val split = this.split(":")
                // The loop adds split[0] * 60 + split[1] once per part: "02:30" has two parts, so
                // it adds 150 twice and returns 300; "5" has no second part, throws, and returns
                // 0.
                split.forEachIndexed { index, time ->
                    totalTime += ((split[0].toFloat() * 60) + (split[1].toFloat()))
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return totalTime
        }


        val runningTime = item.runningtime.parseDuration()
        val stopTime = item.stoptime.parseDuration()
        val idleTime = item.ideltime.parseDuration()
        val inActiveTime = item.inactivetime.parseDuration()

        // When all four durations parse to 0, total is 0 and each division is 0/0, a NaN whose
        // toInt() is 0, so every bar shows 0.
        val total = runningTime + stopTime + idleTime + inActiveTime

        // Each percentage is truncated: with running 300 and the other three 100 each, total is
        // 600, running shows 50 and the others 16.
        binding.progressRunning.progress = ((runningTime / total) * 100).toInt()
        binding.progressStop.progress = ((stopTime / total) * 100).toInt()
        binding.progressIdle.progress = ((idleTime / total) * 100).toInt()
        binding.progressInactive.progress = ((inActiveTime / total) * 100).toInt()


        binding.progressRunning.progressDrawable = ContextCompat.getDrawable(getContext(), R.drawable.progress_travel_summary_card_detail_running)
        binding.progressStop.progressDrawable = ContextCompat.getDrawable(getContext(), R.drawable.progress_travel_summary_card_detail_stop)
        binding.progressIdle.progressDrawable = ContextCompat.getDrawable(getContext(), R.drawable.progress_travel_summary_card_detail_idle)
        binding.progressInactive.progressDrawable = ContextCompat.getDrawable(getContext(), R.drawable.progress_travel_summary_card_detail_inactive)



        binding.tvDriver.text = item.driver

        try {
            // With limit 2 only the first space splits, so "a b c" gives date "a" and time "b c";
            // a value with no space puts the whole text in both views.
            val ignOn = item.ignitionOn.split(" ", limit = 2)
            val ignOnDate = ignOn.firstOrNull() ?: ""
            val ignOnTime = ignOn.lastOrNull() ?: ""
            binding.tvIgnitionOnDate.text = ignOnDate
            binding.tvIgnitionOnTime.text = ignOnTime
        } catch (e: Exception) {
            e.printStackTrace()
        }

        try {
            val ignOff = item.ignitionOff.split(" ", limit = 2)
            val ignOffDate = ignOff.firstOrNull() ?: ""
            val ignOffTime = ignOff.lastOrNull() ?: ""
            binding.tvIgnitionOffDate.text = ignOffDate
            binding.tvIgnitionOffTime.text = ignOffTime
        } catch (e: Exception) {
            e.printStackTrace()
        }


        binding.tvRunningDistance.text = item.runningdistance.toString()
        binding.tvDistanceUnit.text = item.distanceUnit

        // These labels show the original duration text, not the parsed numbers used for the bars.
        binding.tvRunningTime.text = "${item.runningtime} ${context.getString(R.string.hrs)}"

        binding.tvStopTime.text = "${item.stoptime} ${context.getString(R.string.hrs)}"

        binding.tvIdleTime.text = "${item.ideltime} ${context.getString(R.string.hrs)}"

        binding.tvInactiveTime.text = "${item.inactivetime} ${context.getString(R.string.hrs)}"

        binding.tvAvgSpeed.text = "${item.avgspeed} ${item.speedUnit}"
        binding.tvMaxSpeed.text = "${item.maxspeed} ${item.speedUnit}"
        // The driver text is set a second time with the same value.
        binding.tvDriver.text = item.driver


    }
}
