/*
 * Shows one card per vehicle with its total distance, driver, and a chart of ten speed-band
 * values. bindItem sets the text, takes the chart's band labels from a string array resource, and
 * refills one shared list through buildSpeedValues before handing it to the chart. The init block
 * registers SpeedDistanceLabeler so rows can be filtered by vehicle number.
 */
package app.adapters

import android.content.Context
import app.dialogs.BaseRecyclerAdapter
import app.layout.binding.LaySpeedDistanceSummaryCardItemBinding
import welratec.trakzee.models.SpeedVsDistanceItem
import com.welratec.trakzeelocal.R
import androidx.core.content.ContextCompat

class SpeedDistanceSummaryAdapter constructor(private val mContext: Context) :
    BaseRecyclerAdapter<SpeedVsDistanceItem, LaySpeedDistanceSummaryCardItemBinding>(LaySpeedDistanceSummaryCardItemBinding::inflate) {

    /**
     * One list serves every bind; buildSpeedValues clears and refills it, so the chart receives
     * the same instance each time.
     */
    private var speedValues: ArrayList<Float> = ArrayList()
    init {
        speedValues = ArrayList<Float>()
        addFilters(SpeedDistanceLabeler())
    }

    override fun bindItem(
        mBinding: LaySpeedDistanceSummaryCardItemBinding,
        item: SpeedVsDistanceItem,
        position: Int
    ) {
        mBinding.tvVehicleNoCard.text = item.vehicleNumber
        mBinding.valueVehicleDistance.text = item.totalDistance.toString()
        mBinding.driverNameCard.text = item.driverName

        mBinding.speedChart.legend.setWordWrapEnabled(true)

        // The labels line up with the values by index, so the array's order must match the band
        // order in buildSpeedValues.
        mBinding.speedChart.setFormatterArray(mContext.resources.getStringArray(R.array.speed_distance_kms))

        speedValues = buildSpeedValues(item)

        mBinding.speedChart.setChartData(
            speedValues, ContextCompat.getColor(mContext, R.color.blue),
            true, false
        )
    }

    /**
     * Bands are added in ascending order, so index 0 holds the 0–20 band and index 9 the 181–200
     * band, ten values in all.
     */
    private fun buildSpeedValues(item: SpeedVsDistanceItem):ArrayList<Float>{
        speedValues.apply {
            clear();
            add(item.speed_0_20.toFloat());
            add(item.speed_21_40.toFloat())
            add(item.speed_41_60.toFloat());
            add(item.speed_61_80.toFloat())
            add(item.speed_81_100.toFloat());
            add(item.speed_101_120.toFloat())
            add(item.speed_121_140.toFloat());
            add(item.speed_141_160.toFloat())
            add(item.speed_161_180.toFloat());
            add(item.speed_181_200.toFloat())
        }
        return speedValues
    }
}
