/*
 * Shows ignition cards, and at most one of them is expanded to reveal a map through this adapter's
 * click flow. bindItem fills the texts, then reads item.isExpand and rebuilds the card's
 * constraints so the arrow either sits under the running time or hangs at the map's bottom edge.
 * The arrow's click handler flips the isExpand flags and records expandedPosition. When the
 * expanded row's view attaches, onViewAttachedToWindow puts a CardMapFragment into a fresh
 * container in that card, and clearFragmentBackStack first pops earlier fragments.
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
import app.layout.binding.LayIgnitionDetailCardItemBinding
import welratec.trakzee.extra.ConstraintSide
import welratec.trakzee.models.IgnitionDetailItem
import app.utils.ViewUtils

class IgnitionDetailAdapter(private val mContext: AppCompatActivity) :
    BaseRecyclerAdapter<IgnitionDetailItem, LayIgnitionDetailCardItemBinding>(
        LayIgnitionDetailCardItemBinding::inflate
    ) {
    /**
     * This is the adapter position of the card whose map should be attached, or -1 when none is.
     * The arrow click writes it and onViewAttachedToWindow reads it.
     */
    private var expandedPosition = -1
    override fun bindItem(binding: LayIgnitionDetailCardItemBinding, item: IgnitionDetailItem, position: Int) {
        binding.tvStartTime.text = item.startTime
        binding.tvStartLocation.text = item.startLocation
        binding.tvEndTime.text = item.endTime
        binding.tvEndLocation.text = item.endLocation
        binding.tvRunning.text = "${item.running} ${mContext.getString(R.string.hrs)}"
        binding.tvIdle.text = "${item.idle} ${mContext.getString(R.string.hrs)}"
        // Each branch clones the card's current constraints, so links from an earlier binding of
        // this recycled view stay unless the branch clears them.
        val constraintSet: ConstraintSetBuilder
        if (!item.isExpand) {
            binding.imgArrow.visibility = View.VISIBLE
            binding.clMap.visibility = View.GONE
            binding.imgArrow.setImageResource(R.drawable.ic_down_arrow)
            binding.imgArrow.setBackgroundResource(R.drawable.ic_map_bg)
            constraintSet = ConstraintSetBuilder()
            constraintSet.clone(binding.constraintCard)
            // Only the collapsed branch sets the margin, to 10dp converted to pixels. In the
            // expanded branch the margin comes from a fresh builder, so the builder's default
            // decides which connect overload runs there.
            constraintSet.margin = ViewUtils.dpToPx(10).toInt()
            // Collapsed: the arrow sits right below the running time
            var margin = constraintSet.margin
            if (margin != null) {
                // The arrow's top and the running time's bottom are linked in both directions,
                // which chains the two views vertically with the margin between them.
                constraintSet.connect(
                    binding.imgArrow.id, ConstraintSet.TOP,
                    binding.tvRunning.id, ConstraintSet.BOTTOM, margin.toInt()
                )
            } else {
                constraintSet.connect(binding.imgArrow.id, ConstraintSet.TOP, binding.tvRunning.id, ConstraintSet.BOTTOM)
            }
            margin = constraintSet.margin
            if (margin != null) {
                constraintSet.connect(
                    binding.tvRunning.id, ConstraintSet.BOTTOM,
                    binding.imgArrow.id, ConstraintSet.TOP, margin.toInt()
                )
            } else {
                constraintSet.connect(binding.tvRunning.id, ConstraintSet.BOTTOM, binding.imgArrow.id, ConstraintSet.TOP)
            }

            // The clone can still hold the expanded arrow-bottom link to the map; drop it.
            constraintSet.clear(binding.imgArrow.id, ConstraintSide.BOTTOM)
        } else {
            binding.imgArrow.visibility = View.VISIBLE
            binding.clMap.visibility = View.VISIBLE
            binding.clMap.requestLayout()
            binding.imgArrow.setImageResource(R.drawable.ic_up_arrow)
            binding.imgArrow.setBackgroundResource(R.drawable.ic_map_transprent)
            constraintSet = ConstraintSetBuilder()
            constraintSet.clone(binding.constraintCard)
            // Expanded: the map goes below the running time and the arrow moves to the map's bottom
            var margin = constraintSet.margin
            if (margin != null) {
                constraintSet.connect(
                    binding.tvRunning.id, ConstraintSet.BOTTOM,
                    binding.clMap.id, ConstraintSet.TOP, margin.toInt()
                )
            } else {
                constraintSet.connect(binding.tvRunning.id, ConstraintSet.BOTTOM, binding.clMap.id, ConstraintSet.TOP)
            }
            margin = constraintSet.margin
            if (margin != null) {
                constraintSet.connect(
                    binding.imgArrow.id, ConstraintSet.BOTTOM,
                    binding.clMap.id, ConstraintSet.BOTTOM, margin.toInt()
                )
            } else {
                constraintSet.connect(binding.imgArrow.id, ConstraintSet.BOTTOM, binding.clMap.id, ConstraintSet.BOTTOM)
            }
            // With its top link dropped, the arrow is held only by its bottom link to the map's
            // bottom, so it overlays the map's lower edge and is not pulled back under the running
            // time.
            constraintSet.clear(binding.imgArrow.id, ConstraintSide.TOP)
        }
        constraintSet.applyTo(binding.constraintCard)
        // The bound position is kept in the tag so the click listener knows which row was tapped.
        binding.imgArrow.tag = position
        binding.imgArrow.setOnClickListener {
            val pos = it.tag as Int
            expandedPosition = pos
            // Every other card is collapsed first. Example: card 1 is open and card 3 is tapped;
            // card 1 becomes false, card 3 becomes true and expandedPosition becomes 3. Tapping
            // card 3 again pops the map fragment, sets expandedPosition to -1 and collapses card
            // 3.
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
            // All rows are rebound because another card may have just collapsed along with the
            // tapped one.
            notifyDataSetChanged()
        }
    }

    override fun onViewAttachedToWindow(holder: BindingViewHolder<LayIgnitionDetailCardItemBinding>) {
        super.onViewAttachedToWindow(holder)
        // The map is added on attach, not in bindItem, and only for the row that matches
        // expandedPosition.
        if (expandedPosition == holder.layoutPosition) {
            holder.binding.clMap.removeAllViews()
            val lay = FrameLayout(mContext)
            // Using position + 1 keeps the container id above zero: position 0 gets id 1 and
            // position 3 gets id 4.
            lay.id = holder.layoutPosition + 1
            holder.binding.clMap.addView(lay, 0)
            // Any earlier map fragment is popped before the new one is added, so only this card's
            // map stays on the back stack.
            clearFragmentBackStack()
            val f = CardMapFragment<IgnitionDetailItem>()
            val b = Bundle()
            // The fragment receives the whole item, serialized under the "Item" key.
            b.putSerializable("Item", getItemAt(holder.layoutPosition))
            f.arguments = b
            // Adding the fragment to the back stack lets clearFragmentBackStack remove it later.
            mContext.supportFragmentManager.beginTransaction().addToBackStack(null)
                .add(holder.binding.clMap.getChildAt(0).id, f, "CardMapFragment")
                .commit()
        }
    }

    private fun clearFragmentBackStack() {
        val fm = mContext.supportFragmentManager
        // Popping the first entry with POP_BACK_STACK_INCLUSIVE removes that entry and every entry
        // above it. This empties the activity's whole back stack; when the stack is already empty,
        // nothing is popped.
        if (fm.backStackEntryCount > 0) {
            val entry = fm.getBackStackEntryAt(0)
            fm.popBackStack(entry.id, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        }
    }
}
