/*
 * Shows violation detail cards that expand to show a map. bindItem sets the icon, status tint and
 * text, then uses a constraint set to lay out the card as collapsed or expanded from
 * item.isExpand. A tap on the arrow runs onExpandClick, which keeps at most one item expanded,
 * records its position in exposition and rebinds everything. When the expanded card's view
 * attaches, onViewAttachedToWindow puts a CardMapFragment into a new container inside it.
 * clearBackStack empties the activity's fragment back stack when a card collapses and before each
 * new map is added.
 */
package app.adapters

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager

import com.welratec.trakzeelocal.R

import app.layout.binding.LayViolationDetailCardItemBinding

import app.dialogs.BaseRecyclerAdapter

import app.fragments.CardMapFragment

import app.utils.ConstraintSetBuilder

import welratec.trakzee.extra.ConstraintSide

import welratec.trakzee.models.ViolationDetailItem

import app.utils.ViewUtils

class ViolationDetailAdapter(private val mContext : AppCompatActivity) :
    BaseRecyclerAdapter<ViolationDetailItem, LayViolationDetailCardItemBinding>(
        ViolationDetailInflater
    ) {
    /**
     * Position of the card whose map should be shown on attach. -1 means no card is expanded.
     */
    private var exposition = -1

    override fun bindItem(
        binding: LayViolationDetailCardItemBinding,
        item: ViolationDetailItem,
        position: Int
    ) {
        // Event ids 1 to 6 each choose an icon. Any other id leaves whatever image the recycled
        // view last had.
        when (item.eventId) {
            1 -> {
                binding.ivViolationImg.setImageResource(R.drawable.ic_tamper)
            }
            2 -> {
                binding.ivViolationImg.setImageResource(R.drawable.ic_wrong_password)
            }
            3 -> {
                binding.ivViolationImg.setImageResource(R.drawable.ic_unlock_attempts)
            }
            4 -> {
                binding.ivViolationImg.setImageResource(R.drawable.ic_unauthorized_password)
            }
            5 -> {
                binding.ivViolationImg.setImageResource(R.drawable.ic_open_back_cap)
            }
            6 -> {
                binding.ivViolationImg.setImageResource(R.drawable.ic_steel_pipe)
            }
        }
        // The status string sets the status icon's colour filter. Values other than the four
        // listed leave the previous filter in place.
        when (item.objectStatus) {
            "idle" -> binding.ivViolationstatus.setColorFilter(ContextCompat.getColor(mContext, R.color.report_idle_time_color))
            "running" -> binding.ivViolationstatus.setColorFilter(ContextCompat.getColor(mContext, R.color.running))
            "stop" -> binding.ivViolationstatus.setColorFilter(ContextCompat.getColor(mContext, R.color.stop))
            "inactive" -> binding.ivViolationstatus.setColorFilter(ContextCompat.getColor(mContext, R.color.inactive_color))
        }
        // Date and time are joined with one space, and the duration gets a space and the localized
        // hours label.
        binding.tvViolationDate.text = item.date + " " + item.time
        binding.tvViolationEventType.text = item.eventType
        binding.tvViolationLocation.text = item.location
        binding.tvViolationDuration.text = item.duration + " " + mContext.getString(R.string.hrs)

        val isExpand = item.isExpand
        // A new builder is made on every bind. It clones the card's current constraints, so each
        // branch changes only the connections it touches.
        val set  = ConstraintSetBuilder()
        binding.constraintCard.apply {
            // Collapsed layout: the map is hidden, and the arrow hangs below the duration text
            // with its bottom constraint removed.
            if (!isExpand) {
                binding.ivViolationArrow.visibility = View.VISIBLE
                binding.fMap.visibility = View.GONE
                binding.ivViolationArrow.setImageResource(R.drawable.ic_down_arrow)
                binding.ivViolationArrow.setBackgroundResource(R.drawable.ic_map_bg)
                with(set) {
                    clone(this@apply)
                    clear(
                        binding.ivViolationArrow.id,
                        ConstraintSide.BOTTOM
                    )
                    // Margin is set to 10dp, so the let branch runs below and both connections use
                    // that gap.
                    margin = ViewUtils.dpToPx(10).toInt()
                    // Each connection uses the builder's margin when one is set
                    margin?.let {
                        connect(
                            binding.ivViolationArrow.id,
                            ConstraintSet.TOP,
                            binding.tvViolationDuration.id,
                            ConstraintSet.BOTTOM,
                            it
                        )
                    } ?: connect(
                        binding.ivViolationArrow.id,
                        ConstraintSet.TOP,
                        binding.tvViolationDuration.id,
                        ConstraintSet.BOTTOM
                    )
                    // The link is also made in the other direction, so the duration's bottom and
                    // the arrow's top are chained to each other.
                    margin?.let {
                        connect(
                            binding.tvViolationDuration.id,
                            ConstraintSet.BOTTOM,
                            binding.ivViolationArrow.id,
                            ConstraintSet.TOP,
                            it
                        )
                    } ?: connect(
                        binding.tvViolationDuration.id,
                        ConstraintSet.BOTTOM,
                        binding.ivViolationArrow.id,
                        ConstraintSet.TOP
                    )
                }
            } else {
                // Expanded layout: the map is shown and the arrow is moved so its bottom lines up
                // with the map's bottom edge.
                binding.ivViolationArrow.visibility = View.VISIBLE
                binding.fMap.visibility = View.VISIBLE
                binding.fMap.requestLayout()
                binding.ivViolationArrow.setImageResource(R.drawable.ic_up_arrow)
                binding.ivViolationArrow.setBackgroundResource(R.drawable.ic_map_transprent)
                with(set) {
                    clone(this@apply)
                    // No margin is assigned in this branch. Each connect therefore takes whichever
                    // path the new builder's initial margin selects.
                    margin?.let {
                        connect(
                            binding.tvViolationDuration.id,
                            ConstraintSet.BOTTOM,
                            binding.fMap.id,
                            ConstraintSet.TOP,
                            it
                        )
                    } ?: connect(
                        binding.tvViolationDuration.id,
                        ConstraintSet.BOTTOM,
                        binding.fMap.id,
                        ConstraintSet.TOP
                    )
                    margin?.let {
                        connect(
                            binding.ivViolationArrow.id,
                            ConstraintSet.BOTTOM,
                            binding.fMap.id,
                            ConstraintSet.BOTTOM,
                            it
                        )
                    } ?: connect(
                        binding.ivViolationArrow.id,
                        ConstraintSet.BOTTOM,
                        binding.fMap.id,
                        ConstraintSet.BOTTOM
                    )
                    // Clearing the arrow's top lets its bottom constraint alone place it over the
                    // map.
                    clear(
                        binding.ivViolationArrow.id,
                        ConstraintSide.TOP
                    )
                }
            }
            // The changed constraints are applied back to the card's root layout, replacing the
            // cloned state.
            set.applyTo(this)
        }
        // The bound position is stored on the arrow so the click handler can find its card.
        // Rebinding rewrites it when views are recycled.
        binding.ivViolationArrow.tag = position
        binding.ivViolationArrow.setOnClickListener { view1: View -> onExpandClick(view1) }
    }

    /**
     * Example: card 2 is open and the user taps card 4. Card 2 is collapsed, card 4 is expanded
     * and exposition becomes 4. Tapping card 4 again collapses it, empties the back stack and
     * resets exposition to -1. notifyDataSetChanged then rebinds every card with its new layout.
     */
    private fun onExpandClick(view: View) {
        val clickedPosition = view.tag as Int
        // This is set before the toggle, because the collapse branch below must be able to reset
        // it.
        exposition = clickedPosition
        // Collapse every other card
        for ((position, item) in items.withIndex()) {
            if (clickedPosition != position) {
                item.isExpand = false
            }
        }
        if (!getItemAt(clickedPosition).isExpand) {
            getItemAt(clickedPosition).isExpand = true
        } else {
            clearBackStack()
            exposition = -1
            getItemAt(clickedPosition).isExpand = false
        }
        notifyDataSetChanged()
    }

    /**
     * Pops from the first entry inclusive, which empties the whole back stack of the activity's
     * fragment manager, including entries this adapter did not add.
     */
    private fun clearBackStack() {
        val manager = mContext.supportFragmentManager
        if (manager.backStackEntryCount > 0) {
            val first = manager.getBackStackEntryAt(0)
            manager.popBackStack(
                first.id,
                FragmentManager.POP_BACK_STACK_INCLUSIVE
            )
        }
    }
    /**
     * Runs on attach rather than on bind, so the new container is in the window's view hierarchy
     * when the fragment manager looks it up by id.
     */
    override fun onViewAttachedToWindow(holder: BaseRecyclerAdapter.BindingViewHolder<LayViolationDetailCardItemBinding>) {
        super.onViewAttachedToWindow(holder)
        if (exposition == holder.layoutPosition) {
            // The expanded card hosts the map fragment in a fresh container
            holder.binding.fMap.removeAllViews()
            val frameLayout = FrameLayout(mContext)
            // The +1 keeps the id non-zero for position 0, because a zero container id in a
            // fragment transaction means no container.
            frameLayout.id = holder.layoutPosition + 1
            holder.binding.fMap.addView(frameLayout, 0)
            clearBackStack()
            val fragment = CardMapFragment<ViolationDetailItem>()
            val bundle = Bundle()
            // putSerializable requires ViolationDetailItem to be Serializable. The map fragment
            // reads the item under the key "Item".
            bundle.putSerializable("Item", getItemAt(holder.layoutPosition))
            fragment.arguments = bundle
            mContext.supportFragmentManager.beginTransaction().apply {
                // Each added map is put on the back stack, and clearBackStack later pops it.
                addToBackStack(null)
                add(holder.binding.fMap.getChildAt(0).id, fragment, "CardMapFragment")
                    .commit()
            }
        }
    }
}
