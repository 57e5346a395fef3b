/*
 * Shows inactive-period cards where at most one card is expanded at a time, and the expanded card
 * hosts a CardMapFragment. Clicking ivMap on a card updates expandedPosition and every item's
 * isExpand flag, then calls notifyDataSetChanged. bindItem then rewires each card's constraints
 * for the collapsed or expanded layout. When the expanded card's view is attached,
 * onViewAttachedToWindow adds the map fragment into its mapContainer. expandedPosition and the
 * isExpand flags are shared state that must agree. popCardFragment clears the earlier fragment
 * before a new one is added, and also when a card collapses.
 */
package app.adapters

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintSet
import androidx.fragment.app.FragmentManager
import app.dialogs.BaseRecyclerAdapter
import app.layout.binding.InactiveDetailCardBinding
import com.welratec.trakzeelocal.R
import app.utils.ViewUtils
import app.fragments.CardMapFragment
import app.utils.ConstraintSetBuilder
import welratec.trakzee.extra.ConstraintSide
import welratec.trakzee.models.InactiveDetailItem

class InactiveDetailAdapter(private val context: AppCompatActivity) : BaseRecyclerAdapter<InactiveDetailItem, InactiveDetailCardBinding>(
    InactiveDetailCardBinding::inflate
) {
    init {
        addFilters(InactiveDetailKeySelector())
    }

    class InactiveDetailKeySelector : FilterMatcher<InactiveDetailItem> {
        override fun apply(item: InactiveDetailItem): String {
            return item.inactiveNo
        }
    }

    /**
     * -1 marks that no card is expanded; otherwise it holds the layout position of the expanded
     * card.
     */
    private var expandedPosition = -1

    /**
     * Pops back to and including the first back stack entry, which removes every entry on the
     * activity's support back stack, not only the card map; does nothing when the stack is empty.
     */
    private fun popCardFragment() {
        val manager = context.supportFragmentManager
        if (manager.backStackEntryCount > 0) {
            val entry = manager.getBackStackEntryAt(0)
            manager.popBackStack(entry.id, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        }
    }

    override fun onViewAttachedToWindow(holder: BindingViewHolder<InactiveDetailCardBinding>) {
        super.onViewAttachedToWindow(holder)
        // Only the expanded row gets a map, and the map is rebuilt each time that row's view is
        // attached.
        if (expandedPosition == holder.layoutPosition) {
            holder.binding.mapContainer.removeAllViews()
            val cardFrameLayout = FrameLayout(context)
            // The container id is derived from the position, so position 0 gets id 1 and never
            // uses id 0.
            val viewId = holder.layoutPosition + 1
            cardFrameLayout.id = viewId
            holder.binding.mapContainer.addView(cardFrameLayout, 0)

            // Clears the previous card fragment so only one map fragment sits on the back stack.
            popCardFragment()
            val cardMapFragment = CardMapFragment<InactiveDetailItem>()
            val bundle = Bundle()
            // The item goes to the fragment as a Serializable under the key "Item".
            bundle.putSerializable("Item", getItemAt(holder.layoutPosition))
            cardMapFragment.arguments = bundle
            val manager = context.supportFragmentManager
            val transaction = manager.beginTransaction()
            // Putting the fragment on the back stack is what lets popCardFragment remove it later.
            transaction.addToBackStack(null)
            transaction.add(
                holder.binding.mapContainer.getChildAt(0).id,
                cardMapFragment, "CardMapFragment"
            )
                .commit()
        }
    }

    override fun bindItem(binding: InactiveDetailCardBinding, item: InactiveDetailItem, position: Int) {
        binding.apply {
            tvInactiveTitle.text = "${context.getString(R.string.inactive)} ${item.inactiveNo}"
            tvStartTime.text = "${item.startDate} ${item.startTime}"
            tvEndTime.text = "${item.endDate} ${item.endTime}"
            tvLocation.text = item.location
            tvActiveLocation.text = item.activeLocation
            tvDuration.text = item.incativeDuration
            tvDriver.text = item.driver

            val constraintSet: ConstraintSetBuilder
            // Collapsed case: the static map image shows with ic_map_bg, the container is hidden,
            // and ivMap hangs 10dp below viewDivider.
            if (!item.isExpand) {
                ivMap.visibility = View.VISIBLE
                mapContainer.visibility = View.GONE
                ivMap.setBackgroundResource(R.drawable.ic_map_bg)

                constraintSet = ConstraintSetBuilder()
                constraintSet.clone(constraintCard)
                // The margin is set only in this branch, so in the expanded branch connect takes
                // whichever path the builder's default margin leads to.
                constraintSet.margin = ViewUtils.dpToPx(10).toInt()
                // Connect with the margin when one is set, otherwise without
                constraintSet.margin?.let { constraintSet.connect(ivMap.id, ConstraintSet.TOP, viewDivider.id, ConstraintSet.BOTTOM, it) }
                    ?: constraintSet.connect(ivMap.id, ConstraintSet.TOP, viewDivider.id, ConstraintSet.BOTTOM)
                constraintSet.margin?.let { constraintSet.connect(viewDivider.id, ConstraintSet.BOTTOM, ivMap.id, ConstraintSet.TOP, it) }
                    ?: constraintSet.connect(viewDivider.id, ConstraintSet.BOTTOM, ivMap.id, ConstraintSet.TOP)
            } else {
                // Expanded case: the container shows the live map, and ivMap turns transparent
                // over it, pinned to the container's bottom with its top constraint cleared.
                ivMap.visibility = View.VISIBLE
                mapContainer.visibility = View.VISIBLE
                mapContainer.requestLayout()
                ivMap.setBackgroundResource(R.drawable.ic_map_transprent)

                constraintSet = ConstraintSetBuilder()
                constraintSet.clone(constraintCard)
                constraintSet.margin?.let { constraintSet.connect(viewDivider.id, ConstraintSet.BOTTOM, mapContainer.id, ConstraintSet.TOP, it) }
                    ?: constraintSet.connect(viewDivider.id, ConstraintSet.BOTTOM, mapContainer.id, ConstraintSet.TOP)
                constraintSet.margin?.let { constraintSet.connect(ivMap.id, ConstraintSet.BOTTOM, mapContainer.id, ConstraintSet.BOTTOM, it) }
                    ?: constraintSet.connect(ivMap.id, ConstraintSet.BOTTOM, mapContainer.id, ConstraintSet.BOTTOM)
                constraintSet.clear(ivMap.id, ConstraintSide.TOP)
            }
            // Applies to constraintCard whichever set the branch built. Both branches start from constraintCard's current
            // constraints.
            constraintSet.applyTo(constraintCard)
            // The tag records the position this view was last bound to, and the click listener
            // reads the position back from it.
            ivMap.tag = position
            ivMap.setOnClickListener { view ->
                // Toggle the clicked card and collapse all others
                val clickedPosition = view.tag as Int
                expandedPosition = clickedPosition

                // Clearing every other item's isExpand keeps at most one card open.
                for ((index, listItem) in items.withIndex()) {
                    if (clickedPosition != index)
                        listItem.isExpand = false
                }
                // A first click expands the card. A second click on the open card removes its
                // fragment, resets expandedPosition to -1 and collapses it.
                if (!getItemAt(clickedPosition).isExpand) {
                    getItemAt(clickedPosition).isExpand = true
                } else {
                    popCardFragment()
                    expandedPosition = -1
                    getItemAt(clickedPosition).isExpand = false
                }
                // A full refresh rebinds every row, so a card that was open before returns to the
                // collapsed layout.
                notifyDataSetChanged()
            }

        }
    }
}
