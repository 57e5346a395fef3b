/*
 * Binds one card per vehicle with its fuel fill and drain summary and a two-entry chart comparing
 * drain with fill. The init block registers a vehicle-number filter matcher with the base adapter.
 * bindItem sets the text fields with localized hour and litre units, then passes aligned labels,
 * colors and values to the chart.
 */
package app.adapters

import android.content.Context
import app.dialogs.BaseRecyclerAdapter
import app.layout.binding.LayFuelRefillDrainSummaryCardBinding
import welratec.trakzee.models.FuelFillDrainSummaryItem
import com.welratec.trakzeelocal.R
import androidx.core.content.ContextCompat

class FuelFillDrainSummaryAdapter constructor(private val mContext: Context) : BaseRecyclerAdapter<FuelFillDrainSummaryItem, LayFuelRefillDrainSummaryCardBinding>(
    LayFuelRefillDrainSummaryCardBinding::inflate
) {
    init {
        addFilters(FuelFillDrainLabeler())
    }

    override fun bindItem(mBinding: LayFuelRefillDrainSummaryCardBinding, item: FuelFillDrainSummaryItem, position: Int) {
        with(mBinding) {
            tvCountCard.text = item.vehicleNumber
            valueCount1Card.text = item.fill
            valueCount2Card.text = item.drain
            valueCount3Card.text = item.distance.toString()
            // Running and idle are strings with the hours unit appended; for example, running "5"
            // is shown as "5 " followed by the hrs string.
            valueCount4Card.text = item.running +" " + mContext.getString(R.string.hrs)
            valueCount5Card.text = item.idle +" " + mContext.getString(R.string.hrs)
            valueCount6Card.text = item.fuelConsumed + " " + mContext.getString(R.string.ltr)+"."
            valueCount7Card.text = item.lastFuelLevel + " " + mContext.getString(R.string.ltr)+"."

            // Labels, colors and values line up by index, with 0 for drain and 1 for fill, so
            // reordering one list without the others mislabels the chart.
            val lblMovement = arrayListOf("Drain", "Fill")
            val lblColor = arrayListOf(
                ContextCompat.getColor(mContext, R.color.report_stoppage_count),
                ContextCompat.getColor(mContext, R.color.report_start_text_color)
            )
            // toFloat parses the drain and fill strings, so "12.5" gives 12.5f, while a
            // non-numeric or empty string throws NumberFormatException.
            val movementValues: ArrayList<Float> = arrayListOf(item.drain.toFloat(), item.fill.toFloat())
            inactiveChart.setSingleCurve(true)
            inactiveChart.setFormatterArray(lblMovement.toTypedArray())
            inactiveChart.setChartData(movementValues, lblColor, showValues = true, setName = true)
            inactiveChart.legend.setWordWrapEnabled(true)
        }
    }
}
