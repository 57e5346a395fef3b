/*
 * Shows idle events as cards, at most one of which is expanded to show a map. Tapping a card's map
 * image toggles that item's isExpand flag, collapses every other item and rebinds all rows.
 * bindItem then rearranges the card's constraints for the collapsed or expanded state. When the
 * expanded row's view is attached to the window, a new FrameLayout goes into its map container and
 * a CardMapFragment carrying the item is added through the activity's fragment manager, after the
 * back stack is cleared. expandedPosition is the shared state that links the click handler to that
 * attach callback.
 */
package app.adapters

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintSet
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import app.dialogs.BaseRecyclerAdapter

import app.fragments.CardMapFragment

import app.utils.ViewUtils

import app.layout.binding.IdleDetailBinding

import app.utils.ConstraintSetBuilder

import com.welratec.trakzeelocal.R

import welratec.trakzee.extra.ConstraintSide
import welratec.trakzee.models.IdleDetailItem

class IdleDetailAdapter(private val activity: AppCompatActivity) : BaseRecyclerAdapter<IdleDetailItem, IdleDetailBinding>(IdleDetailBinding::inflate) {

    /**
     * Adapter position of the card whose map must be built when its view attaches; -1 means no
     * card is expanded.
     */
    private var expandedPosition = -1

    private fun onCardClick(view: View) {
        // The tag is the row position stored on ivMap in bindItem.
        val position = view.tag as Int
        expandedPosition = position

        // Collapses every other item first: tapping card 2 while card 0 is open closes 0, then the
        // check below opens 2.
        items.forEachIndexed { index, item ->
            if (position != index) {
                item.isExpand = false
            }
        }

        if (!getItemAt(position).isExpand) {
            getItemAt(position).isExpand = true
        } else {
            clearBackStack()
            expandedPosition = -1
            getItemAt(position).isExpand = false
        }

        // A full refresh is used because other rows may have been collapsed above, not only the
        // tapped one.
        notifyDataSetChanged()
    }

    /**
     * Popping the first back-stack entry inclusively removes that entry and all above it, so every
     * map fragment added with addToBackStack is removed; an empty stack is left alone.
     */
    private fun clearBackStack() {
        val fm: FragmentManager = activity.supportFragmentManager
        if (fm.backStackEntryCount > 0) {
            val first: FragmentManager.BackStackEntry = fm.getBackStackEntryAt(0)
            fm.popBackStack(first.id, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        }
    }

    override fun onViewAttachedToWindow(holder: BaseRecyclerAdapter.BindingViewHolder<IdleDetailBinding>) {
        super.onViewAttachedToWindow(holder)
        // Only the expanded row builds a map, and it rebuilds it each time that row's view is
        // attached again, for example after scrolling back into view.
        if (expandedPosition == holder.layoutPosition) {
            holder.binding.mapContainer.removeAllViews()
            val frameLayout = FrameLayout(activity)
            // Adding 1 keeps the id above 0 (row 0 gets id 1), since a container id of 0 would
            // make the fragment transaction add the fragment without a view.
            frameLayout.id = holder.layoutPosition + 1
            holder.binding.mapContainer.addView(frameLayout, 0)
            // Clears earlier map fragments so only the one for this row remains.
            clearBackStack()
            val fragment: Fragment = CardMapFragment<IdleDetailItem>()
            val inputData = Bundle()
            // The item travels to the fragment as a Serializable under the "Item" key.
            inputData.putSerializable("Item", getItemAt(holder.layoutPosition))
            fragment.arguments = inputData
            // Added to the back stack so clearBackStack can remove it later; the container id is
            // read back from the frame just inserted at index 0.
            activity.supportFragmentManager.beginTransaction().addToBackStack(null).add(holder.binding.mapContainer.getChildAt(0).id, fragment, "CardMapFragment").commit()
        }
    }

    override fun bindItem(binding: IdleDetailBinding, item: IdleDetailItem, position: Int) {


        binding.tvIdleTitle.text = "${activity.getString(R.string.idle)} ${item.idleNo}"
        binding.tvDuration.text = item.duration
        binding.tvLocation.text = item.location

        binding.tvStartTime.text = "${item.startDate} ${item.startTime}"
        binding.tvEndTime.text = "${item.endDate} ${item.endTime}"


        val constraintSet: ConstraintSetBuilder
        // Collapsed state: the map container is hidden and the map image shows its background,
        // placed below the start time.
        if (!item.isExpand) {
            binding.ivMap.visibility = View.VISIBLE
            binding.mapContainer.visibility = View.GONE
            binding.ivMap.setBackgroundResource(R.drawable.ic_map_bg)

            constraintSet = ConstraintSetBuilder()
            constraintSet.clone(binding.constraintCard)
            // The margin is assigned just before the connects, so both let blocks below use it: 10
            // dp converted to pixels and truncated to Int.
            constraintSet.margin = ViewUtils.dpToPx(10).toInt()

            // Connect with the configured margin when one is set, otherwise without a margin
            constraintSet.margin?.let {
                constraintSet.connect(binding.ivMap.id, ConstraintSet.TOP, binding.tvStartTime.id, ConstraintSet.BOTTOM, it.toInt())
            } ?: constraintSet.connect(binding.ivMap.id, ConstraintSet.TOP, binding.tvStartTime.id, ConstraintSet.BOTTOM)

            // Links the start time's bottom back to the map image's top, so the two views are
            // chained both ways with the same margin.
            constraintSet.margin?.let {
                constraintSet.connect(binding.tvStartTime.id, ConstraintSet.BOTTOM, binding.ivMap.id, ConstraintSet.TOP, it.toInt())
            } ?: constraintSet.connect(binding.tvStartTime.id, ConstraintSet.BOTTOM, binding.ivMap.id, ConstraintSet.TOP)


        } else {
            // Expanded state: the map container is shown and the map image switches to a
            // transparent background.
            binding.ivMap.visibility = View.VISIBLE
            binding.mapContainer.visibility = View.VISIBLE
            binding.mapContainer.requestLayout()
            binding.ivMap.setBackgroundResource(R.drawable.ic_map_transprent)


            constraintSet = ConstraintSetBuilder()
            // No margin is assigned in this branch, so whether the connects below use a margin
            // depends on the builder's default.
            constraintSet.clone(binding.constraintCard)

            constraintSet.margin?.let {
                constraintSet.connect(binding.tvStartTime.id, ConstraintSet.BOTTOM, binding.mapContainer.id, ConstraintSet.TOP, it.toInt())
            } ?: constraintSet.connect(binding.tvStartTime.id, ConstraintSet.BOTTOM, binding.mapContainer.id, ConstraintSet.TOP)

            constraintSet.margin?.let {
                constraintSet.connect(binding.ivMap.id, ConstraintSet.BOTTOM, binding.mapContainer.id, ConstraintSet.BOTTOM, it.toInt())
            } ?: constraintSet.connect(binding.ivMap.id, ConstraintSet.BOTTOM, binding.mapContainer.id, ConstraintSet.BOTTOM)

            // With its top cleared, the map image is placed only by its bottom, which is tied to
            // the map container's bottom.
            constraintSet.clear(binding.ivMap.id, ConstraintSide.TOP)

        }
        // Applied once after either branch, so the card's layout always matches the item's current
        // isExpand value.
        constraintSet.applyTo(binding.constraintCard)

        // Stores the position that onCardClick reads back from the clicked view.
        binding.ivMap.tag = position
        binding.ivMap.setOnClickListener { onCardClick(it) }
    }
}
