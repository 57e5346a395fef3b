/*
 * Lists POI visit cards that expand one at a time to show a map. Tapping a card's arrow collapses
 * every other item, toggles this one and rebinds the whole list; bindItem then lays out each card
 * as collapsed or expanded from its isExpand flag. The map is added in onViewAttachedToWindow,
 * only for the card at expandedPosition, as a CardMapFragment in a fresh FrameLayout recorded on
 * the back stack under the name CardMapFragment. popMapFragment removes that entry.
 * expandedPosition and the items' isExpand flags are the state linking these steps.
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
import com.welratec.trakzeelocal.R
import app.utils.ConstraintSetBuilder
import app.fragments.CardMapFragment
import app.layout.binding.LayAddressDetailCardBinding
import welratec.trakzee.extra.ConstraintSide
import welratec.trakzee.models.POIDetailItem
import app.utils.ViewUtils

class PoiDetailAdapter(private val mContext: AppCompatActivity) :
    BaseRecyclerAdapter<POIDetailItem, LayAddressDetailCardBinding>(LayAddressDetailCardBinding::inflate) {

    /**
     * Position whose card should host the map; -1 means none, which no layout position matches.
     */
    private var expandedPosition: Int = -1

    private fun onCardClick(view: View) {
        // The tag must hold the Int position that bindItem stored on the arrow view.
        val position = view.tag as Int
        expandedPosition = position
        getItems().forEachIndexed { index, item ->
            if (position != index) {
                item.isExpand = false
            }
        }
        // A collapsed item expands; tapping an expanded one collapses it, pops its map fragment
        // and clears expandedPosition. Tapping 2 while 5 is open only clears 5's flag here,
        // leaving its fragment for the pop done at attach time.
        if (!getItemAt(position).isExpand) {
            getItemAt(position).isExpand = true
        } else {
            popMapFragment()
            expandedPosition = -1
            getItemAt(position).isExpand = false
        }
        // Rebinds every card so each redraws from its own isExpand flag, not just the tapped one.
        notifyDataSetChanged()
    }

    // Pops the card map fragment's own back-stack entry, leaving earlier entries in place
    private fun popMapFragment() {
        val fragmentManager = mContext.supportFragmentManager
        // The entry is matched by name, so nothing is popped when no map fragment is on the stack.
        if (fragmentManager.backStackEntryCount > 0) {
            fragmentManager.popBackStack("CardMapFragment", FragmentManager.POP_BACK_STACK_INCLUSIVE)
        }
    }

    override fun bindItem(binding: LayAddressDetailCardBinding, item: POIDetailItem, position: Int) {
        binding.tvVisit.text =
            "${mContext.getString(R.string.master_visit)} ${item.poiNo}-${item.driver}"
        binding.tvDuration.text = item.duration
        binding.tvLocation.text = item.location
        binding.tvStartDate.text = item.startDate
        binding.tvEndDate.text = item.endDate

        val constraintSet: ConstraintSetBuilder
        // Collapsed: map hidden, down arrow, and the arrow and start date linked to each other
        // with the margin from ViewUtils.getPixelSizeX(10).
        if (!item.isExpand) {
            binding.ivExpand.visibility = View.VISIBLE
            binding.mapContainer.visibility = View.GONE
            binding.ivExpand.setImageResource(R.drawable.ic_down_arrow)
            binding.ivExpand.setBackgroundResource(R.drawable.ic_map_bg)
            constraintSet = ConstraintSetBuilder()
            constraintSet.cloneFrom(binding.constraintCard)
            constraintSet.margin = ViewUtils.getPixelSizeX(10).toInt()
            val arrowMargin = constraintSet.margin
            if (arrowMargin != null) {
                constraintSet.connect(
                    binding.ivExpand.id, ConstraintSet.TOP,
                    binding.tvStartDate.id, ConstraintSet.BOTTOM,
                    arrowMargin
                )
            } else {
                constraintSet.connect(
                    binding.ivExpand.id, ConstraintSet.TOP,
                    binding.tvStartDate.id, ConstraintSet.BOTTOM
                )
            }
            // The start date's bottom is tied back to the arrow's top, so the two are connected in
            // both directions.
            val dateMargin = constraintSet.margin
            if (dateMargin != null) {
                constraintSet.connect(
                    binding.tvStartDate.id, ConstraintSet.BOTTOM,
                    binding.ivExpand.id, ConstraintSet.TOP,
                    dateMargin
                )
            } else {
                constraintSet.connect(
                    binding.tvStartDate.id, ConstraintSet.BOTTOM,
                    binding.ivExpand.id, ConstraintSet.TOP
                )
            }
        } else {
            // Expanded: the map container is shown and relaid out, the arrow points up, the start
            // date sits above the map and the arrow's bottom lines up with the map's bottom.
            binding.ivExpand.visibility = View.VISIBLE
            binding.mapContainer.visibility = View.VISIBLE
            binding.mapContainer.requestLayout()
            binding.ivExpand.setImageResource(R.drawable.ic_up_arrow)
            binding.ivExpand.setBackgroundResource(R.drawable.ic_map_transprent)
            constraintSet = ConstraintSetBuilder()
            constraintSet.cloneFrom(binding.constraintCard)
            // No margin is assigned in this branch, so each connect uses whatever the fresh
            // builder reports, or none when that is null.
            val dateMargin = constraintSet.margin
            if (dateMargin != null) {
                constraintSet.connect(
                    binding.tvStartDate.id, ConstraintSet.BOTTOM,
                    binding.mapContainer.id, ConstraintSet.TOP,
                    dateMargin
                )
            } else {
                constraintSet.connect(
                    binding.tvStartDate.id, ConstraintSet.BOTTOM,
                    binding.mapContainer.id, ConstraintSet.TOP
                )
            }
            val arrowMargin = constraintSet.margin
            if (arrowMargin != null) {
                constraintSet.connect(
                    binding.ivExpand.id, ConstraintSet.BOTTOM,
                    binding.mapContainer.id, ConstraintSet.BOTTOM,
                    arrowMargin
                )
            } else {
                constraintSet.connect(
                    binding.ivExpand.id, ConstraintSet.BOTTOM,
                    binding.mapContainer.id, ConstraintSet.BOTTOM
                )
            }
            // The arrow's top link from the collapsed layout is removed, so its vertical place
            // comes from the bottom link to the map.
            constraintSet.clear(binding.ivExpand.id, ConstraintSide.TOP)
        }
        constraintSet.applyTo(binding.constraintCard)
        // Tag and listener are set on every bind because a recycled view may have carried another
        // position.
        binding.ivExpand.tag = position
        binding.ivExpand.setOnClickListener {
            onCardClick(it)
        }
    }

    override fun onViewAttachedToWindow(holder: BindingViewHolder<LayAddressDetailCardBinding>) {
        super.onViewAttachedToWindow(holder)
        // Only the card matching expandedPosition builds a map; its container is emptied first so
        // an earlier FrameLayout is not kept.
        if (expandedPosition == holder.layoutPosition) {
            holder.binding.mapContainer.removeAllViews()
            val dynamicContent = FrameLayout(mContext)
            // The host id is derived from the position, so layout position 3 gives id 4; the
            // fragment is later added to this id through getChildAt(0).
            dynamicContent.id = holder.layoutPosition + 1
            holder.binding.mapContainer.addView(dynamicContent, 0)

            // Any earlier map fragment entry is popped before the new one is pushed under the same
            // name.
            popMapFragment()
            val fragment: Fragment = CardMapFragment<POIDetailItem>()
            val bundle = Bundle()
            // The row's item goes to the fragment under the key Item.
            bundle.putSerializable("Item", getItemAt(holder.layoutPosition))
            fragment.arguments = bundle
            val fragmentManager = mContext.supportFragmentManager
            val fragmentTransaction = fragmentManager.beginTransaction()
            fragmentTransaction.addToBackStack("CardMapFragment")
            fragmentTransaction.add(
                holder.binding.mapContainer.getChildAt(0).id,
                fragment,
                "CardMapFragment"
            ).commit()
        }
    }

}
