/*
 * Shows lock status cards in a list and lets one card at a time expand to host a map fragment for
 * its item. Tapping a card's map view records selectedPosition, collapses every other item,
 * toggles the tapped item's isExpand and calls notifyDataSetChanged, so bindItem re-anchors each
 * card's constraints for its expanded or collapsed state. When the selected card's view is
 * attached, onViewAttachedToWindow puts a fresh FrameLayout in its map container and adds a
 * CardMapFragment for that item through the activity's fragment manager. Before adding, it pops
 * the back stack so the previous map fragment is removed. The expanded flag lives on the items,
 * while selectedPosition carries the tapped position from the click to the attach callback.
 */
package app.adapters

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintSet.BOTTOM
import androidx.constraintlayout.widget.ConstraintSet.TOP
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import app.dialogs.BaseRecyclerAdapter
import app.layout.binding.LayElockStatusCardItemBinding
import app.fragments.CardMapFragment
import app.utils.ConstraintSetBuilder
import welratec.trakzee.extra.ConstraintSide
import welratec.trakzee.models.CyviLixItem
import app.utils.ViewUtils
import com.welratec.trakzeelocal.R

class CyviLixAdapter(private val context: FragmentActivity) :
    BaseRecyclerAdapter<CyviLixItem, LayElockStatusCardItemBinding>(LayElockStatusCardItemBinding::inflate) {
    /**
     * -1 means no card is selected; the map click sets it, and tapping an already expanded card
     * resets it to -1.
     */
    private var selectedPosition: Int = -1

    override fun onViewAttachedToWindow(holder: BaseRecyclerAdapter.BindingViewHolder<LayElockStatusCardItemBinding>) {
        super.onViewAttachedToWindow(holder)
        // Only the card whose position matches the last tap gets a fragment; the others attach
        // with no map work.
        if (selectedPosition == holder.layoutPosition) {
            holder.binding.layoutMapContainer.removeAllViews()
            val relativeOne = FrameLayout(context)
            // The id is derived from the position, for example position 3 gives id 4, and the
            // transaction below targets this frame by reading it back through getChildAt(0).
            relativeOne.id = holder.layoutPosition + 1
            holder.binding.layoutMapContainer.addView(relativeOne, 0)
            // Popping first removes the map fragment shown for the previously selected card before
            // the new one is added.
            popDetailFragment()
            val fragment = CardMapFragment<CyviLixItem>()
            fragment.arguments = Bundle().apply {
                // The item goes into the arguments through putSerializable, so CyviLixItem
                // must be Serializable.
                putSerializable("Item", getItemAt(holder.layoutPosition))
            }
            context.supportFragmentManager.run {
                val ts = beginTransaction()
                // The back stack entry is what lets popDetailFragment remove this fragment later.
                ts.addToBackStack(null)
                ts.add(
                    holder.binding.layoutMapContainer.getChildAt(0).id,
                    fragment,
                    "CardMapFragment"
                ).commit()
            }
        }
    }

    override fun bindItem(holder: LayElockStatusCardItemBinding, item: CyviLixItem, position: Int) {
        // Only lock status values 0 and 1 set an image here.
        when (item.lockStatus) {
            0 -> holder.ivLockStatus.setImageResource(R.drawable.ic_elock_detail_lock)
            1 -> holder.ivLockStatus.setImageResource(R.drawable.ic_unlock_status)
        }
        // The else branch clears the tint so a recycled view does not keep another item's battery
        // colour.
        when (item.batteryStatus) {
            "full" -> holder.ivBattery.setColorFilter(ContextCompat.getColor(context, R.color.running))
            "empty" -> holder.ivBattery.setColorFilter(
                ContextCompat.getColor(context, R.color.report_stoppage_count)
            )
            else -> holder.ivBattery.clearColorFilter()
        }
        holder.tvVehicleName.text = item.vehicleName
        holder.tvDateTime.text = "${item.date} ${item.time}"
        holder.tvLocation.text = item.location
        holder.tvBatteryPercentage.text = "${item.batteryStatusPercentage} %"


        // Re-anchor the map view depending on whether the card is expanded
        if (!item.isExpand) {
            holder.viewMap.visibility = View.VISIBLE
            holder.layoutMapContainer.visibility = View.GONE
            holder.viewMap.setBackgroundResource(R.drawable.ic_map_bg)
            // Collapsed state: the map view sits below the address text with a 10 dp margin, and
            // the address bottom is linked back to the map top, so the two views are chained both
            // ways.
            val set = ConstraintSetBuilder()
            set.clone(holder.constraintCard)
            set.setMargin(ViewUtils.dpToPx(10).toInt())
            val mapId = holder.viewMap.id
            val addressViewId = holder.tvLocation.id
            set.apply {
                getMargin()?.let {
                    connectWithMargin(mapId, TOP, addressViewId, BOTTOM, it)
                } ?: run {
                    connect(mapId, TOP, addressViewId, BOTTOM)
                }
                getMargin()?.let {
                    connectWithMargin(addressViewId, BOTTOM, mapId, TOP, it)
                } ?: run {
                    connect(addressViewId, BOTTOM, mapId, TOP)
                }
            }
            set.applyTo(holder.constraintCard)
        } else {
            // Expanded state: the map view stays visible over the container with a transparent
            // background, while the container holding the fragment frame is shown below the
            // address.
            holder.viewMap.visibility = View.VISIBLE
            holder.layoutMapContainer.visibility = View.VISIBLE
            holder.layoutMapContainer.requestLayout()
            holder.viewMap.setBackgroundResource(R.drawable.ic_map_transprent)
            val set = ConstraintSetBuilder()
            set.clone(holder.constraintCard)
            val addressViewId = holder.tvLocation.id
            val detailViewId = holder.layoutMapContainer.id
            set.apply {
                getMargin()?.let {
                    connectWithMargin(addressViewId, BOTTOM, detailViewId, TOP, it)
                } ?: run {
                    connect(addressViewId, BOTTOM, detailViewId, TOP)
                }
                val mapId = holder.viewMap.id
                val transDetailViewId = holder.layoutMapContainer.id
                getMargin()?.let {
                    connectWithMargin(mapId, BOTTOM, transDetailViewId, BOTTOM, it)
                } ?: run {
                    connect(mapId, BOTTOM, transDetailViewId, BOTTOM)
                }
                setAlignment(holder.viewMap.id, ConstraintSide.TOP)
            }
            set.applyTo(holder.constraintCard)
        }
        // The tag holds the position from the latest bind, so the listener reads the current
        // position rather than a captured one.
        holder.viewMap.tag = position
        holder.viewMap.setOnClickListener {
            val position = it.tag as Int
            selectedPosition = position
            // Every other item is collapsed, so at most one item is expanded after a tap.
            for ((posi, item) in items.withIndex()) {
                if (position != posi) {
                    item.isExpand = false
                }
            }
            if (!getItemAt(position).isExpand) {
                getItemAt(position).isExpand = true
            } else {
                popDetailFragment()
                selectedPosition = -1
                getItemAt(position).isExpand = false
            }
            // A full refresh rebinds every card, so the card that just collapsed and the one that
            // just expanded both get new constraints.
            notifyDataSetChanged()
        }
    }

    // Pops the whole back stack, removing any card map fragment already shown
    private fun popDetailFragment() {
        val supportFragmentManager = context.supportFragmentManager
        // The guard skips an empty stack, where getBackStackEntryAt(0) has no entry to return;
        // popping entry 0 inclusively clears every entry above it as well.
        if (supportFragmentManager.backStackEntryCount > 0) {
            val entry: FragmentManager.BackStackEntry =
                supportFragmentManager.getBackStackEntryAt(0)
            supportFragmentManager.popBackStack(entry.id, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        }
    }
}
