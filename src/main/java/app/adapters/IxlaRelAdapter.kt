/*
 * Fills one ignition summary card per vehicle. On and off durations, running time and idle time
 * get the localized hours suffix, and on and off counts get the times suffix. The vehicle number
 * is handed to the base adapter's filter hook.
 */
package app.adapters

import android.content.Context
import app.dialogs.BaseRecyclerAdapter
import com.welratec.trakzeelocal.R
import app.layout.binding.LayIgnitionCardItemBinding
import welratec.trakzee.models.IxlaRelItem

class IxlaRelAdapter(private val mContext: Context) :
    BaseRecyclerAdapter<IxlaRelItem, LayIgnitionCardItemBinding>(
        LayIgnitionCardItemBinding::inflate
    ) {

    init {
        // The matcher returns vehicleNo, so the base adapter's filtering sees that string for each
        // row, not the durations or the driver.
        addFilters(object : FilterMatcher<IxlaRelItem> {
            override fun apply(item: IxlaRelItem): String = item.vehicleNo
        })
    }

    override fun bindItem(
        binding: LayIgnitionCardItemBinding,
        item: IxlaRelItem,
        position: Int
    ) {
        binding.tvVehicleNo.text = item.vehicleNo
        binding.tvOnDuration.text = "${item.onDuration} ${mContext.getString(R.string.hrs)}"
        binding.tvOffDuration.text = "${item.offDuration} ${mContext.getString(R.string.hrs)}"
        binding.tvOnTimes.text = "${item.onTimes} ${mContext.getString(R.string.time_s)}"
        binding.tvOffTimes.text = "${item.offTimes} ${mContext.getString(R.string.time_s)}"
        // A running value of "05:30" shows as "05:30 " followed by the hrs string.
        binding.tvRunning.text = "${item.running} ${mContext.getString(R.string.hrs)}"
        binding.tvIdle.text = "${item.idle} ${mContext.getString(R.string.hrs)}"
        binding.tvDriver.text = item.driver
    }
}
