/*
 * Binds analog sensor summary rows by picking a sensor icon from a numeric type code, filling
 * vehicle number, min, max and current values, last data time and port, and wiring an info button.
 * The info button builds a one-entry list holding the device IMEI and hands it to
 * VehicleInfoDialog. A key function added in init makes the vehicle number each row's filter key.
 */
package app.adapters

import android.content.Context
import android.view.View

import app.dialogs.BaseRecyclerAdapter

import app.layout.binding.AnalogDataSummaryBinding

import app.utils.VehicleInfoDialog

import com.welratec.trakzeelocal.R

import welratec.trakzee.models.AnalogDataSummaryItem
import welratec.trakzee.models.VehicleInfoItem

class AnalogDataSummaryAdapter(@get:JvmName("contextValue") val context: Context) : BaseRecyclerAdapter<AnalogDataSummaryItem, AnalogDataSummaryBinding>(AnalogDataSummaryBinding::inflate) {

    init {
        addFilters(AnalogDataSummaryKeyFunction())
    }

    override fun bindItem(binding: AnalogDataSummaryBinding, item: AnalogDataSummaryItem, position: Int) {
        // Unknown sensor types show no image
        val imgId = when (item.image) {
            3 -> R.drawable.ic_analog_fuel
            5 -> R.drawable.ic_analog_temperature
            10 -> R.drawable.ic_digital_report_ignition
            107 -> R.drawable.ic_analog_rpm
            else -> null
        }

        // Clearing the drawable in the null case matters because row views are reused: without it,
        // a row with type code 7 would keep the icon of whatever item that view showed before.
        if (imgId != null) {
            binding.ivSensor.setImageResource(imgId)
        } else {
            binding.ivSensor.setImageDrawable(null)
        }

        binding.tvVehicleNo.text = item.vehicleNo
        binding.tvMaxValue.text = item.maxVal
        binding.tvMinValue.text = item.minVal
        binding.tvCurrentValue.text = item.currentVal
        binding.tvLastDataTime.text = item.lastDataTime
        binding.tvPortNo.text = item.aiPortNo

        // The listener is replaced on every bind, so a click always refers to the item now shown
        // in this row, not one bound to the view earlier.
        binding.ivInfo.setOnClickListener {
            onInfoClick(item, it)
        }
    }

    /**
     * Builds a list with a single entry (IMEI label, IMEI value, IMEI icon) and constructs
     * VehicleInfoDialog with the context, the vehicle number and that list; the clicked view is
     * not used.
     */
    private fun onInfoClick(item: AnalogDataSummaryItem, it: View?) {
        ArrayList<VehicleInfoItem>().apply {

            add(VehicleInfoItem(context.getString(R.string.imei_number), item.imeiNo, R.drawable.ic_report_imei))

        }.let {
            VehicleInfoDialog(context, item.vehicleNo, it)
        }
    }

    /**
     * Returns the vehicle number as the text the base adapter's filters compare against.
     */
    class AnalogDataSummaryKeyFunction : BaseRecyclerAdapter.FilterMatcher<AnalogDataSummaryItem> {
        override fun apply(item: AnalogDataSummaryItem): String {
            return item.vehicleNo
        }
    }
}
