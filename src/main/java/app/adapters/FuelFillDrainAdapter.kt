/*
 * Fills a card for each date's fuel fill/drain data. The card shows the date and a row for each
 * event, built from a separately inflated row layout. Each row is coloured and given an icon by
 * event type, and its timestamp is shown as a short clock time. The divider on the last row is
 * hidden. No filter is registered.
 */
package app.adapters

import android.content.Context
import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.View
import androidx.core.content.ContextCompat
import app.dialogs.BaseRecyclerAdapter
import com.welratec.trakzeelocal.R
import app.layout.binding.FuelFillDrainDetailsBinding
import app.layout.binding.FuelFillDrainItemBinding
import welratec.trakzee.models.FuelFillDrainWithGraphItem
import java.text.SimpleDateFormat
import java.util.Locale

class FuelFillDrainAdapter(mContext: Context) :
    BaseRecyclerAdapter<FuelFillDrainWithGraphItem.FuelFillDrainDateWiseItem, FuelFillDrainDetailsBinding>(
        FuelFillDrainDetailsBinding::inflate,
    ) {
    private val context = mContext

    override fun bindItem(
        binding: FuelFillDrainDetailsBinding,
        item: FuelFillDrainWithGraphItem.FuelFillDrainDateWiseItem,
        position: Int,
    ) {
        binding.date.text = item.date

        // The container is emptied first, so a reused card does not keep rows from the item it
        // showed before.
        binding.detailsContainer.removeAllViews()
        // one row per fill or drain event of this date
        item.reportData.forEachIndexed { index, detail ->
            val rowBinding = FuelFillDrainItemBinding.inflate(LayoutInflater.from(getContext()))
            // Only the exact string "Fill" gives the filled colour and the start icon; any other
            // eventType, including other casing, is drawn in red with the end icon.
            if (detail.eventType == "Fill") {
                rowBinding.imgTripStartEnd.setColorFilter(
                    ContextCompat.getColor(
                        getContext(),
                        R.color.report_expense_filled_text,
                    ),
                    PorterDuff.Mode.SRC_IN,
                )
                rowBinding.txtBalanced.setTextColor(
                    ContextCompat.getColor(
                        getContext(),
                        R.color.report_expense_filled_text,
                    ),
                )
                rowBinding.imgTripStartEnd.setImageResource(R.drawable.ic_trip_report_start)
            } else {
                rowBinding.imgTripStartEnd.setColorFilter(
                    ContextCompat.getColor(
                        getContext(),
                        R.color.red,
                    ),
                    PorterDuff.Mode.SRC_IN,
                )
                rowBinding.txtBalanced.setTextColor(ContextCompat.getColor(getContext(), R.color.red))
                rowBinding.imgTripStartEnd.setImageResource(R.drawable.ic_trip_report_end)
            }
            rowBinding.vehicleInfo.text = detail.location
            // The litre unit is a fixed English suffix here, not a string resource.
            rowBinding.txtBalanced.text = detail.diff + " ltr"
            // detail.dateTime must match this 12-hour English pattern, because
            // SimpleDateFormat.parse throws ParseException when the text does not match.
            val date =
                SimpleDateFormat("dd-MM-yyyy hh:mm:ss a", Locale.ENGLISH).parse(detail.dateTime)
            date?.let {
                rowBinding.time.text =
                    SimpleDateFormat("hh:mm a", Locale.getDefault()).format(date).toString()
            }

            // The last row hides its divider; with three events, only index 2 loses the line.
            if (index == item.reportData.size - 1) {
                rowBinding.view.visibility = View.GONE
            }

            binding.detailsContainer.addView(rowBinding.root)
        }
    }
}
