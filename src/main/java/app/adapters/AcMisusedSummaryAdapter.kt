/*
 * Binds one AC misuse summary card per vehicle, showing its counts and durations, and uses the
 * vehicle number as each row's filter text. The IMEI button builds a one-entry info list and hands
 * it to VehicleInfoDialog together with the vehicle number.
 */
package app.adapters

import android.content.Context
import android.view.View
import app.dialogs.BaseRecyclerAdapter
import com.welratec.trakzeelocal.R
import app.utils.VehicleInfoDialog
import app.layout.binding.LayAcMisusedSummaryCardItemBinding
import welratec.trakzee.models.AcMisusedSummaryItem
import welratec.trakzee.models.VehicleInfoItem

class AcMisusedSummaryAdapter(mContext: Context) : BaseRecyclerAdapter<AcMisusedSummaryItem, LayAcMisusedSummaryCardItemBinding>(LayAcMisusedSummaryCardItemBinding::inflate) {

    /**
     * The getter is exposed to JVM callers as contextValue instead of the default getContext name.
     */
    @get:JvmName("contextValue")
    val context = mContext

    init {
        // The string returned here is this item's value for the base adapter's filter, here the
        // vehicle number.
        addFilters(object : FilterMatcher<AcMisusedSummaryItem> {
            override fun apply(item: AcMisusedSummaryItem): String {
                return item.vehicleNo
            }
        })
    }

    override fun bindItem(binding: LayAcMisusedSummaryCardItemBinding, item: AcMisusedSummaryItem, position: Int) {
        binding.vehicleNoText.text = item.vehicleNo
        // Reads as the hrs label followed by the count and the times label in parentheses, so 4
        // occurrences give "<hrs> (4 <times>)".
        binding.timesText.text = context.getString(R.string.hrs) + " (" + item.noOfTimes + " " + context.getString(R.string.times_report) + ")"
        binding.totalDurationText.text = item.totalDuration.toString()
        binding.driverText.text = item.driver
        binding.avgDurationText.text = "${ item.avgDuration } ${context.getString(R.string.hrs)}"
        binding.longDurationText.text = "${ item.lngDuration } ${context.getString(R.string.hrs)}"

        binding.imeiButton.setOnClickListener { showImeiDialog(item,it) }
    }

    /**
     * Only the IMEI number is listed, turned into text and paired with its label and icon.
     */
    private fun showImeiDialog(item: AcMisusedSummaryItem, view: View) {
        val list = ArrayList<VehicleInfoItem>()
        list.add(
            VehicleInfoItem(
                context.getString(R.string.imei_number),
                item.imeiNo.toString(),
                R.drawable.ic_report_imei
            )
        )
        VehicleInfoDialog(context, item.vehicleNo, list)
    }
}
