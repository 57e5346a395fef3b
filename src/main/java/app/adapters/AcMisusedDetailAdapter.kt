/*
 * Shows each AC misuse detail as a card whose arrow icon expands or collapses it, and clicks keep
 * at most one card open. A click goes to handleCardClick, which collapses every other item, flips
 * the clicked item's isExpand, records selectedPosition and then rebinds every row. bindItem reads
 * isExpand to rebuild the card's constraints and to show or hide expandLayout. When the row at
 * selectedPosition is attached to the window, a CardMapFragment holding that item is added inside
 * its expandLayout through a back-stack transaction. Collapsing a card, or opening a new map,
 * first clears the back stack through popDetailFragment.
 */
package app.adapters

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintSet
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import app.dialogs.BaseRecyclerAdapter
import com.welratec.trakzeelocal.R
import app.fragments.CardMapFragment
import app.utils.ConstraintSetBuilder
import app.layout.binding.LayAcMisusedCardDetailsItemBinding
import welratec.trakzee.extra.ConstraintSide
import welratec.trakzee.models.AcMisusedDetailItem
import app.utils.ViewUtils

class AcMisusedDetailAdapter(mContext: AppCompatActivity) : BaseRecyclerAdapter<AcMisusedDetailItem, LayAcMisusedCardDetailsItemBinding>(LayAcMisusedCardDetailsItemBinding::inflate) {

    /**
     * Kept as an activity because both the FrameLayout built in onViewAttachedToWindow and the
     * fragment transaction need it.
     */
    private val context = mContext

    /** A screen that opens the map of a card's AC misuse. */
    interface ItemClickListener {
        fun onItemClick(item: AcMisusedDetailItem)
    }
    /**
     * The position whose row gets the map fragment when it is attached; RecyclerView.NO_POSITION
     * means no map should be shown.
     */
    private var selectedPosition = RecyclerView.NO_POSITION

    /**
     * The constraints are rebuilt from a clone of the card's current ones on every bind, because a
     * recycled card may still carry the links of the other state.
     */
    override fun bindItem(binding: LayAcMisusedCardDetailsItemBinding, item: AcMisusedDetailItem, position: Int) {
        binding.number.text = item.no.toString()
        binding.fromTime.text = item.fromTime
        binding.toTime.text = item.toTime
        binding.location.text = item.location
        binding.duration.text = item.duration

        val constraintSet: ConstraintSetBuilder
        // Collapsed: the arrow sits below location with a gap and expandLayout is gone.
        if (!item.isExpand) {
            binding.arrowIcon.visibility = View.VISIBLE
            binding.expandLayout.visibility = View.GONE
            binding.arrowIcon.setImageResource(R.drawable.ic_down_arrow)
            binding.arrowIcon.setBackgroundResource(R.drawable.ic_map_bg)

            constraintSet = ConstraintSetBuilder()
            constraintSet.clone(binding.constraintCard)
            // Only this collapsed branch sets a margin, which is 10dp converted to pixels and
            // truncated to an Int.
            constraintSet.margin = ViewUtils.dpToPx(10).toInt()

            // Each link uses the builder's margin when one is set
            val arrowMargin = constraintSet.margin
            if (arrowMargin != null) {
                constraintSet.connect(binding.arrowIcon.id, ConstraintSet.TOP, binding.location.id, ConstraintSet.BOTTOM, arrowMargin.toInt())
            } else {
                constraintSet.connect(binding.arrowIcon.id, ConstraintSet.TOP, binding.location.id, ConstraintSet.BOTTOM)
            }

            val locationMargin = constraintSet.margin
            if (locationMargin != null) {
                constraintSet.connect(binding.location.id, ConstraintSet.BOTTOM, binding.arrowIcon.id, ConstraintSet.TOP, locationMargin.toInt())
            } else {
                constraintSet.connect(binding.location.id, ConstraintSet.BOTTOM, binding.arrowIcon.id, ConstraintSet.TOP)
            }

            // The clone can still hold the expanded arrow-bottom link to expandLayout; drop it.
            constraintSet.clear(binding.arrowIcon.id, ConstraintSide.BOTTOM)
        } else {
            // Expanded: expandLayout sits between location and the arrow, and the arrow's bottom
            // is tied to expandLayout's bottom instead of its top being tied to location.
            binding.arrowIcon.visibility = View.VISIBLE
            binding.expandLayout.visibility = View.VISIBLE
            // Asks for a fresh layout pass so the newly visible section is measured.
            binding.expandLayout.requestLayout()
            binding.arrowIcon.setImageResource(R.drawable.ic_up_arrow)
            binding.arrowIcon.setBackgroundResource(R.drawable.ic_map_transprent)

            constraintSet = ConstraintSetBuilder()
            // No margin is set on this builder, so the links below use whatever margin a new
            // builder holds.
            constraintSet.clone(binding.constraintCard)

            val locationMargin = constraintSet.margin
            if (locationMargin != null) {
                constraintSet.connect(binding.location.id, ConstraintSet.BOTTOM, binding.expandLayout.id, ConstraintSet.TOP, locationMargin.toInt())
            } else {
                constraintSet.connect(binding.location.id, ConstraintSet.BOTTOM, binding.expandLayout.id, ConstraintSet.TOP)
            }

            val arrowMargin = constraintSet.margin
            if (arrowMargin != null) {
                constraintSet.connect(binding.arrowIcon.id, ConstraintSet.BOTTOM, binding.expandLayout.id, ConstraintSet.BOTTOM, arrowMargin.toInt())
            } else {
                constraintSet.connect(binding.arrowIcon.id, ConstraintSet.BOTTOM, binding.expandLayout.id, ConstraintSet.BOTTOM)
            }

            // Clearing the arrow's top removes the collapsed-state link to location that the clone
            // may still hold.
            constraintSet.clear(binding.arrowIcon.id, ConstraintSide.TOP)
        }
        // Nothing changes on screen until the built set is applied to constraintCard.
        constraintSet.applyTo(binding.constraintCard)

        // The adapter position is kept in the tag because handleCardClick receives only the
        // clicked view and casts the tag back to Int.
        binding.arrowIcon.tag = position
        binding.arrowIcon.setOnClickListener { handleCardClick(it) }
    }

    /**
     * For example, with item 2 expanded, a click on item 5 collapses item 2 and expands item 5; a
     * second click on item 5 pops the map and clears selectedPosition.
     */
    private fun handleCardClick(view: View) {
        val position = view.tag as Int
        selectedPosition = position

        // Every other item is collapsed, so only the clicked one can stay open.
        items.forEachIndexed { index, item ->
            if (position != index) {
                item.isExpand = false
            }
        }

        if (!getItemAt(position).isExpand) {
            getItemAt(position).isExpand = true
        } else {
            // Collapsing removes the shown map and resets selectedPosition, so
            // onViewAttachedToWindow adds no map for this row.
            popDetailFragment()
            selectedPosition = RecyclerView.NO_POSITION
            getItemAt(position).isExpand = false
        }

        // The whole list is rebound because other rows may have just been collapsed.
        notifyDataSetChanged()
    }

    override fun onViewAttachedToWindow(holder: BindingViewHolder<LayAcMisusedCardDetailsItemBinding>) {
        super.onViewAttachedToWindow(holder)

        // Only the row at selectedPosition gets a map; other rows keep just the base behaviour.
        if (selectedPosition == holder.layoutPosition) {
            // Earlier containers are removed, so the child at index 0 is the new FrameLayout.
            holder.binding.expandLayout.removeAllViews()
            val frameLayout = FrameLayout(context)
            // The container id is the layout position plus one, so position 0 gives id 1; the
            // transaction below finds it again through getChildAt(0).
            frameLayout.id = holder.layoutPosition + 1
            holder.binding.expandLayout.addView(frameLayout, 0)

            // Any back-stack entries are popped before the new map is added.
            popDetailFragment()
            val fragmentMap: Fragment = CardMapFragment<AcMisusedDetailItem>()
            val bundle = Bundle()
            // The item is stored under the key "Item" as a Serializable, so AcMisusedDetailItem
            // has to be serializable.
            bundle.putSerializable("Item", getItemAt(holder.layoutPosition))
            fragmentMap.arguments = bundle
            val fragmentManager = context.supportFragmentManager
            val fragmentTransaction = fragmentManager.beginTransaction()
            // Putting the transaction on the back stack is what lets popDetailFragment remove this
            // map later.
            fragmentTransaction.addToBackStack(null)
            fragmentTransaction.add(
                holder.binding.expandLayout.getChildAt(0).id,
                fragmentMap,
                "CardMapFragment"
            ).commit()
        }
    }

    // Pops the back stack down to and including its first entry
    private fun popDetailFragment() {
        val fragmentManager = context.supportFragmentManager
        // With an empty back stack nothing is popped.
        if (fragmentManager.backStackEntryCount > 0) {
            val entry: FragmentManager.BackStackEntry = fragmentManager.getBackStackEntryAt(0)
            fragmentManager.popBackStack(entry.id, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        }
    }
}
