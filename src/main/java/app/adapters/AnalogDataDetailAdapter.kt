/*
 * Binds each analog sensor detail record into a list row showing the data time, speed and distance
 * with their units, the ignition state and the current reading. The ignition text also gets an
 * icon and a colour chosen by its value, and a key function registered at construction supplies
 * each row's analog port number to the base adapter's filters.
 */
package app.adapters

import android.content.Context

import androidx.core.content.ContextCompat

import app.dialogs.BaseRecyclerAdapter

import app.layout.binding.AnalogDataDetailBinding

import com.welratec.trakzeelocal.R

import welratec.trakzee.models.AnalogDataDetailItem

class AnalogDataDetailAdapter(private val context: Context) : BaseRecyclerAdapter<AnalogDataDetailItem, AnalogDataDetailBinding>(AnalogDataDetailBinding::inflate) {

    init {
        // Registers the key function below with the base adapter, so each row's filter key is its
        // aiPortNo.
        addFilters(AnalogDataDetailKeyFunction())
    }

    override fun bindItem(binding: AnalogDataDetailBinding, item: AnalogDataDetailItem, position: Int) {
        binding.tvDataTime.text = item.dataTime
        binding.tvSpeed.text = "${item.speed} ${item.speedUnit}"
        binding.tvDistance.text = "${item.distance} ${item.distanceUnit}"
        binding.tvIgnition.text = item.ign

        // The comparison ignores case, so "ON" or "On" also get the on-icon and start colour; any
        // other value, including an empty one, gets the plain icon and stoppage colour.
        if (item.ign.equals("on", ignoreCase = true)) {
            binding.tvIgnition.setCompoundDrawablesWithIntrinsicBounds(
                R.drawable.ic_analog_report_ignition_on, 0, 0, 0)
            binding.tvIgnition.setTextColor(ContextCompat.getColor(context, R.color.report_start_text_color))
        } else {
            binding.tvIgnition.setCompoundDrawablesWithIntrinsicBounds(
                R.drawable.ic_analog_report_ignition, 0, 0, 0)
            binding.tvIgnition.setTextColor(ContextCompat.getColor(context, R.color.report_stoppage_count))
        }

        binding.tvCurrentValue.text = item.currentVal
    }

    /**
     * Returns the port number as the text the base adapter's filters compare against for this
     * item.
     */
    class AnalogDataDetailKeyFunction : BaseRecyclerAdapter.FilterMatcher<AnalogDataDetailItem> {
        override fun apply(item: AnalogDataDetailItem): String {
            return item.aiPortNo
        }
    }
}
