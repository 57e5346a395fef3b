/*
 * Binds per-vehicle efficiency summary cards and registers the vehicle number as the filter text.
 * Each card shows a numbered vehicle label, the efficiency value and the vehicle category. It also
 * shows working, average, minimum, running, idle and stop times, each suffixed with the hrs
 * string.
 */
package app.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import app.dialogs.BaseRecyclerAdapter
import app.dialogs.BaseRecyclerAdapter.TextExtractor
import app.layout.binding.LayEfficiencySummaryCardItemBinding
import com.welratec.trakzeelocal.R
import welratec.trakzee.models.EfficiencySummaryItem

class EfficiencySummaryAdapter(mContext: Context) :
    BaseRecyclerAdapter<EfficiencySummaryItem, LayEfficiencySummaryCardItemBinding>(EfficiencySummaryInflater::inflate) {

    private val context: Context = mContext

    init {
        // Filtering uses the vehicle number through VehicleNoExtractor.
        addFilters(VehicleNoExtractor)
    }

    override fun bindItem(binding: LayEfficiencySummaryCardItemBinding, item: EfficiencySummaryItem, position: Int) {
        // Prefixes the label with a 1-based row number, e.g. position 0 with vehicle AB12 shows "1
        // AB12".
        binding.tvVehicleNo.text = StringBuilder().append(position + 1).append(" ")
            .append(item.getVehicleNo()).toString()
        // Each time value is a string followed by a space and the hrs unit.
        binding.tvWorkingTime.text = item.getWorking_time() + " " + context.getString(R.string.hrs)
        binding.tvEfficiency.text = item.getEfficiency()
        binding.tvAvgWorkingTime.text = item.getAvgWorkingTime() + " " + context.getString(R.string.hrs)
        binding.tvMinWorkingHrs.text = item.getMim_working_hrs() + " " + context.getString(R.string.hrs)
        binding.tvRunningDuration.text = item.getRunning_duration() + " " + context.getString(R.string.hrs)
        binding.tvIdleTime.text = item.getIdleTime() + " " + context.getString(R.string.hrs)
        binding.tvStopDuration.text = item.getStop_duration() + " " + context.getString(R.string.hrs)
        binding.tvVehicleCategory.text = item.getVehicle_category()
    }

    /**
     * Returns the vehicle number as each item's filter text.
     */
    private object VehicleNoExtractor : TextExtractor<EfficiencySummaryItem> {
        override fun apply(item: EfficiencySummaryItem): String {
            return item.getVehicleNo()
        }
    }

    /**
     * inflate has the (LayoutInflater, ViewGroup?, Boolean) shape that the base adapter
     * constructor takes as a function reference.
     */
    private object EfficiencySummaryInflater {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): LayEfficiencySummaryCardItemBinding {
            return LayEfficiencySummaryCardItemBinding.inflate(inflater, parent, attachToParent)
        }
    }
}
