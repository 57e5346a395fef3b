/*
 * Shows driver alert summaries as cards. The base adapter builds each card through
 * DormeRaSummaryInflater and calls bindItem for each row, which fills in the driver, alert type,
 * alert count and duration. The driver name goes to the base adapter as the filter key.
 */
package app.adapters

import android.content.Context

import com.welratec.trakzeelocal.R

import app.layout.binding.LayDormeRaSummaryCardItemBinding

import app.dialogs.BaseRecyclerAdapter

import app.utils.MarkerIconFactory

import welratec.trakzee.models.DormeRaSummaryModel

class DormeRaSummaryAdapter(val mContext: Context) :
    BaseRecyclerAdapter<DormeRaSummaryModel, LayDormeRaSummaryCardItemBinding>(
        DormeRaSummaryInflater
    ) {
    init {
        addFilters(DormeRaSummaryKeyExtractor())
    }
    public override fun bindItem(
        binding: LayDormeRaSummaryCardItemBinding,
        item: DormeRaSummaryModel,
        position: Int
    ) {
        val image = item.image
        // The item's image value is turned into a drawable resource id by the MarkerIconFactory
        // instance for this context.
        binding.ivImageDriverRating.setImageResource(
            MarkerIconFactory.getInstance(mContext).getIconResource(image)
        )
        binding.tvDriverName.text = item.driver
        binding.tvDriverRatingLocation.text = item.alertType
        binding.tvDriverRatingTotalPenalty.text = item.noOfAlerts.toString() + " " + mContext.getString(R.string.alerts)
        binding.tvDriverRatingAveragePenalty.text = item.alertDuration.toString() + " " + mContext.getString(R.string.hrs)
    }
}
