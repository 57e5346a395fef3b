/*
 * Shows per-violation driver rating cards: name, total violations, total penalty and average
 * penalty. Speeding, harsh driving and idling cards also get their own colour scheme and penalty
 * icon. The violation name is the filter key. Styling depends on comparing the item's name with
 * localized string resources, so the data must use the same wording as the current locale.
 */
package app.adapters

import android.content.Context

import androidx.core.content.ContextCompat

import com.welratec.trakzeelocal.R

import app.layout.binding.LayDriverRatingViolationCardItemBinding

import app.dialogs.BaseRecyclerAdapter

import androidx.core.graphics.drawable.DrawableCompat

import welratec.trakzee.models.ValmeDorSummaryItem

class ValmeDorViolationAdapter(private val mContext: Context) :
    BaseRecyclerAdapter<ValmeDorSummaryItem.ValmeDorSummary.Violations, LayDriverRatingViolationCardItemBinding>(
        ValmeDorViolationInflater
    ) {

    init {
        // The violation name becomes the text the base adapter's filter matches against.
        addFilters(ValmeDorViolationKeyExtractor())
    }

    override fun bindItem(
        binding: LayDriverRatingViolationCardItemBinding,
        item: ValmeDorSummaryItem.ValmeDorSummary.Violations,
        position: Int
    ) {
        // The three numeric fields are shown through toString with no unit or formatting, so 12.5
        // shows as "12.5".
        binding.tvDriverRatingDrivingBehaviour.text = item.violationName
        binding.tvDriverRatingTotalViolation.text = item.totalViolation.toString()
        binding.tvDriverRatingTotalPenalty.text = item.totalPenalty.toString()
        binding.tvDriverRatingAveragePenalty.text = item.averagePenalty.toString()
        // Each branch applies the same four changes with its own colours: background tint, title
        // and count text colour, and the penalty icon. A name that matches none of the three
        // branches changes none of these, so a recycled view keeps the styling from the item it
        // showed last.
        when (item.violationName) {
            mContext.getString(R.string.speeding) -> {
                // mutate() gives this view its own copy of the background drawable. Without it the
                // tint could spread to other views that share the drawable's state.
                DrawableCompat.setTint(
                    binding.tvDriverRatingDrivingBehaviour.background.mutate(),
                    ContextCompat.getColor(
                        mContext,
                        R.color.report_stoppage_title_bg_color
                    )
                )
                binding.tvDriverRatingDrivingBehaviour.setTextColor(
                    ContextCompat.getColor(
                        mContext,
                        R.color.report_stoppage_count
                    )
                )
                binding.tvDriverRatingViolationLabel.setTextColor(
                    ContextCompat.getColor(
                        mContext,
                        R.color.report_stoppage_count
                    )
                )
                binding.tvDriverRatingTotalViolation.setTextColor(
                    ContextCompat.getColor(
                        mContext,
                        R.color.report_stoppage_count
                    )
                )
                // Only the start-side drawable is set. Zero in the other three positions means no
                // top, end or bottom drawable.
                binding.tvDriverRatingPenaltyLabel.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.ic_penalty_red,
                    0,
                    0,
                    0
                )
            }

            // Harsh driving uses purple-named penalty icons and the vehicle-hour colour for all
            // three text elements.
            mContext.getString(R.string.harsh_driving) -> {
                DrawableCompat.setTint(
                    binding.tvDriverRatingDrivingBehaviour.background.mutate(),
                    ContextCompat.getColor(
                        mContext,
                        R.color.report_harsh_driving_title_bg_color
                    )
                )
                binding.tvDriverRatingDrivingBehaviour.setTextColor(
                    ContextCompat.getColor(
                        mContext,
                        R.color.color_vehicle_hour
                    )
                )
                binding.tvDriverRatingViolationLabel.setTextColor(
                    ContextCompat.getColor(
                        mContext,
                        R.color.color_vehicle_hour
                    )
                )
                binding.tvDriverRatingTotalViolation.setTextColor(
                    ContextCompat.getColor(
                        mContext,
                        R.color.color_vehicle_hour
                    )
                )
                binding.tvDriverRatingPenaltyLabel.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.ic_penalty_purple,
                    0,
                    0,
                    0
                )
            }

            // Idling uses the idle-time colour for the text and a yellow-named penalty icon.
            mContext.getString(R.string.idling) -> {
                DrawableCompat.setTint(
                    binding.tvDriverRatingDrivingBehaviour.background.mutate(),
                    ContextCompat.getColor(mContext, R.color.bg_idle_title_name)
                )
                binding.tvDriverRatingDrivingBehaviour.setTextColor(
                    ContextCompat.getColor(
                        mContext,
                        R.color.report_idle_time_color
                    )
                )
                binding.tvDriverRatingViolationLabel.setTextColor(
                    ContextCompat.getColor(
                        mContext,
                        R.color.report_idle_time_color
                    )
                )
                binding.tvDriverRatingTotalViolation.setTextColor(
                    ContextCompat.getColor(
                        mContext,
                        R.color.report_idle_time_color
                    )
                )
                binding.tvDriverRatingPenaltyLabel.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.ic_penalty_yellow,
                    0,
                    0,
                    0
                )
            }
        }
    }
}
