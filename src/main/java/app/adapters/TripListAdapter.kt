/*
 * Shows trip summary cards, and at most one of them is expanded to reveal a map through this
 * adapter's click flow. bindItem fills the trip texts, then reads item.isExpand and rebuilds the
 * card's constraints so the map toggle either sits under the alerts or hangs at the map's bottom
 * edge. Tapping the toggle flips the isExpand flags and records expandedPosition. When that row's
 * view attaches, onViewAttachedToWindow places a CardMapFragment in a new container, and
 * clearFragmentBackStack first pops earlier map fragments.
 */
package app.adapters

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintSet
import androidx.fragment.app.FragmentManager
import app.dialogs.BaseRecyclerAdapter
import com.welratec.trakzeelocal.R
import app.utils.ConstraintSetBuilder
import app.fragments.CardMapFragment
import app.layout.binding.LayTripSummaryCardDetailsItemBinding
import welratec.trakzee.extra.ConstraintSide
import welratec.trakzee.models.TripListItem
import app.utils.ViewUtils

class TripListAdapter(private val mContext: AppCompatActivity) :
    BaseRecyclerAdapter<TripListItem.TripData, LayTripSummaryCardDetailsItemBinding>(
        LayTripSummaryCardDetailsItemBinding::inflate
    ) {
    /**
     * This is the adapter position whose map should be attached, or -1 for none. The toggle click
     * sets it and onViewAttachedToWindow reads it.
     */
    private var expandedPosition = -1
    override fun bindItem(
        binding: LayTripSummaryCardDetailsItemBinding,
        item: TripListItem.TripData,
        position: Int
    ) {
        // The card title joins the localized trip label with the trip number.
        binding.tvTripNo.text = "${mContext.getString(R.string.trip)} ${item.tripNo}"
        binding.tvDriverName.text = item.driverName
        binding.tvStartTime.text = "${item.startDate} ${item.startTime}"
        binding.tvStartLocation.text = item.startLocation
        binding.tvDistance.text = "${item.travelDistance}"
        // The unit carries a trailing " - " so that it reads as a separator before the duration in
        // the next view.
        binding.tvDistanceUnit.text = "${item.distanceUnit} - "
        binding.tvDuration.text = item.travelDuration
        binding.tvAlerts.text = "${item.alerts} ${mContext.getString(R.string.alert_s)}"
        binding.tvEndTime.text = "${item.endDate} ${item.endTime}"
        binding.tvEndLocation.text = item.endLocation
        // Both branches clone the card's current constraints, so links left by an earlier binding
        // of this recycled view stay unless they are cleared.
        val constraintSet: ConstraintSetBuilder
        if (!item.isExpand) {
            binding.imgMap.visibility = View.VISIBLE
            binding.clMap.visibility = View.GONE
            binding.imgMap.setBackgroundResource(R.drawable.ic_map_bg)
            constraintSet = ConstraintSetBuilder()
            constraintSet.clone(binding.constraintCard)
            // Only the collapsed branch sets the margin, to 10dp in pixels. In the expanded branch
            // the fresh builder's default decides which connect overload is used.
            constraintSet.margin = ViewUtils.dpToPx(10).toInt()
            // Collapsed: the map toggle sits right below the alerts
            var margin = constraintSet.margin
            if (margin != null) {
                // The toggle's top and the alerts' bottom are linked in both directions, which
                // chains them vertically with the margin between them.
                constraintSet.connect(
                    binding.imgMap.id, ConstraintSet.TOP,
                    binding.tvAlerts.id, ConstraintSet.BOTTOM, margin.toInt()
                )
            } else {
                constraintSet.connect(binding.imgMap.id, ConstraintSet.TOP, binding.tvAlerts.id, ConstraintSet.BOTTOM)
            }
            margin = constraintSet.margin
            if (margin != null) {
                constraintSet.connect(
                    binding.tvAlerts.id, ConstraintSet.BOTTOM,
                    binding.imgMap.id, ConstraintSet.TOP, margin.toInt()
                )
            } else {
                constraintSet.connect(binding.tvAlerts.id, ConstraintSet.BOTTOM, binding.imgMap.id, ConstraintSet.TOP)
            }
        } else {
            binding.imgMap.visibility = View.VISIBLE
            binding.clMap.visibility = View.VISIBLE
            binding.clMap.requestLayout()
            binding.imgMap.setBackgroundResource(R.drawable.ic_map_transprent)
            constraintSet = ConstraintSetBuilder()
            constraintSet.clone(binding.constraintCard)
            // Expanded: the map goes below the alerts and the toggle moves to the map's bottom
            var margin = constraintSet.margin
            // When expanded, the map is placed below the alerts and the toggle is pinned to the
            // map's bottom.
            if (margin != null) {
                constraintSet.connect(
                    binding.tvAlerts.id, ConstraintSet.BOTTOM,
                    binding.clMap.id, ConstraintSet.TOP, margin.toInt()
                )
            } else {
                constraintSet.connect(binding.tvAlerts.id, ConstraintSet.BOTTOM, binding.clMap.id, ConstraintSet.TOP)
            }
            margin = constraintSet.margin
            if (margin != null) {
                constraintSet.connect(
                    binding.imgMap.id, ConstraintSet.BOTTOM,
                    binding.clMap.id, ConstraintSet.BOTTOM, margin.toInt()
                )
            } else {
                constraintSet.connect(binding.imgMap.id, ConstraintSet.BOTTOM, binding.clMap.id, ConstraintSet.BOTTOM)
            }
            // With its top link dropped, the toggle is held only by its bottom link, so it
            // overlays the map's lower edge.
            constraintSet.clear(binding.imgMap.id, ConstraintSide.TOP)
        }
        constraintSet.applyTo(binding.constraintCard)

        // The bound position is kept in the tag so the click listener knows which trip was tapped.
        binding.imgMap.tag = position
        binding.imgMap.setOnClickListener {
            val pos = it.tag as Int
            expandedPosition = pos
            // Every other trip is collapsed first. Example: trip 0 is open and trip 2 is tapped;
            // trip 0 becomes false, trip 2 becomes true and expandedPosition becomes 2. A second
            // tap on trip 2 pops the fragment, resets expandedPosition to -1 and collapses trip 2.
            for ((count, i) in getItems().withIndex()) {
                if (pos != count) i.isExpand = false
            }
            if (!getItemAt(pos).isExpand) {
                getItemAt(pos).isExpand = true
            } else {
                clearFragmentBackStack()
                expandedPosition = -1
                getItemAt(pos).isExpand = false
            }
            // All rows are rebound because the tap can also collapse a different card.
            notifyDataSetChanged()
        }
    }

    override fun onViewAttachedToWindow(holder: BindingViewHolder<LayTripSummaryCardDetailsItemBinding>) {
        super.onViewAttachedToWindow(holder)
        // The map is attached only when the view for expandedPosition attaches, so bindItem never
        // creates fragments.
        if (expandedPosition == holder.layoutPosition) {
            holder.binding.clMap.removeAllViews()
            val lay = FrameLayout(mContext)
            // Using position + 1 keeps the id above zero: position 0 gives 1 and position 4 gives
            // 5.
            lay.id = holder.layoutPosition + 1
            holder.binding.clMap.addView(lay, 0)
            // The earlier map fragment is popped first, so only one map stays on the back stack.
            clearFragmentBackStack()
            val f = CardMapFragment<TripListItem.TripData>()
            val b = Bundle()
            // The whole trip is passed to the fragment, serialized under the "Item" key.
            b.putSerializable("Item", getItemAt(holder.layoutPosition))
            f.arguments = b
            // The back-stack entry is what clearFragmentBackStack later pops to remove this map.
            mContext.supportFragmentManager.beginTransaction().addToBackStack(null)
                .add(holder.binding.clMap.getChildAt(0).id, f, "CardMapFragment")
                .commit()
        }
    }

    private fun clearFragmentBackStack() {
        val fm = mContext.supportFragmentManager
        // An inclusive pop of the first entry clears it and every later entry, which empties the
        // activity's whole back stack; with no entries, nothing happens.
        if (fm.backStackEntryCount > 0) {
            val entry = fm.getBackStackEntryAt(0)
            fm.popBackStack(entry.id, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        }
    }
}
