/*
 * Lists stoppage details as cards that expand in place to host a map fragment. A click on a card's
 * map preview runs onCardClick, which collapses every other item, toggles the clicked one and
 * records it in expandedPosition before a full rebind. bindItem then lays out the preview and the
 * map container according to each item's isExpand flag. When the expanded row's view is attached,
 * onViewAttachedToWindow builds a fresh container and adds a CardMapFragment for that item through
 * the activity's fragment manager, after hideCardMap has cleared the back stack.
 */
package app.adapters

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintSet
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.welratec.trakzeelocal.R
import app.utils.ConstraintSetBuilder
import app.layout.binding.StoppageDetailCardBinding
import app.dialogs.BaseRecyclerAdapter
import app.fragments.CardMapFragment
import welratec.trakzee.extra.ConstraintSide
import welratec.trakzee.models.StoppageDetailItem
import app.utils.ViewUtils

class StoppageDetailAdapter(private val mContext: AppCompatActivity) :
    BaseRecyclerAdapter<StoppageDetailItem, StoppageDetailCardBinding>(StoppageDetailCardBinding::inflate) {
    /**
     * Position of the row whose map is shown, or -1 when none is expanded; only
     * onViewAttachedToWindow reads it.
     */
    private var expandedPosition = -1

    init {
        addFilters(StoppageDetailKeyExtractor())
    }

    private fun onCardClick(view: View) {
        // The position comes from the tag set in bindItem, so the tag must be an Int or this cast
        // throws.
        val pos = view.tag as Int
        expandedPosition = pos
        // Clearing every other item means that after this click at most the clicked item is
        // expanded.
        for ((index, item) in items.withIndex()) {
            if (pos != index) {
                item.isExpand = false
            }
        }
        if (!getItemAt(pos).isExpand) {
            getItemAt(pos).isExpand = true
        } else {
            // A second click on an expanded card removes the map fragment, clears the tracked
            // position and collapses the card.
            hideCardMap()
            expandedPosition = -1
            getItemAt(pos).isExpand = false
        }
        // A full refresh makes every row rebind with its updated flag.
        notifyDataSetChanged()
    }

    private fun hideCardMap() {
        val mFm = mContext.supportFragmentManager
        // Popping inclusively from the first entry clears the whole back stack, including any map
        // fragment added earlier; an empty stack is left alone.
        if (mFm.backStackEntryCount > 0) {
            val entry = mFm.getBackStackEntryAt(0)
            mFm.popBackStack(entry.id, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        }
    }

    override fun onViewAttachedToWindow(holder: BaseRecyclerAdapter.BindingViewHolder<StoppageDetailCardBinding>) {
        super.onViewAttachedToWindow(holder)
        // The map is added only when the expanded row's view is attached, for example when it
        // scrolls back into view.
        if (expandedPosition == holder.layoutPosition) {
            holder.binding.mapContainer.removeAllViews()
            // Any previous child is removed and replaced by a new FrameLayout, so the fragment
            // always gets a fresh container.
            val frameLayout = FrameLayout(mContext)
            // Container id derived from the row position so each row hosts its own fragment
            frameLayout.id = holder.layoutPosition + 1
            holder.binding.mapContainer.addView(frameLayout, 0)
            // Earlier map fragments are popped first, so only this one stays on the back stack.
            hideCardMap()
            val nextFrag: Fragment = CardMapFragment<StoppageDetailItem>()
            val bundle = Bundle()
            // The item is passed as a Serializable argument under the key "Item", so the item type
            // has to be Serializable.
            bundle.putSerializable(
                "Item",
                getItemAt(holder.layoutPosition)
            )
            nextFrag.arguments = bundle
            val mFm = mContext.supportFragmentManager
            val fragmentTransaction = mFm.beginTransaction()
            // Adding to the back stack is what lets hideCardMap remove this fragment later by
            // popping.
            fragmentTransaction.addToBackStack(null)
            // The container is found as child 0, the FrameLayout that was just inserted at index
            // 0.
            fragmentTransaction.add(
                holder.binding.mapContainer.getChildAt(0).id,
                nextFrag,
                "CardMapFragment"
            ).commit()
        }
    }

    override fun bindItem(
        binding: StoppageDetailCardBinding,
        item: StoppageDetailItem,
        position: Int
    ) {
        binding.tvDuration.text = item.duration
        binding.tvLocation.text = item.location
        binding.tvArrival.text = item.arrival
        binding.tvDeparture.text = item.departure
        // Start, End and Continue are shown as they are; any other stop number gets the localized
        // stop prefix, e.g. "3" becomes that string plus " 3".
        binding.tvStopNo.text =
            if (item.stopNo == "Start" || item.stopNo == "End" || item.stopNo == "Continue") item.stopNo
            else mContext.getString(R.string.stop) + " " + item.stopNo
        val constraintSet: ConstraintSetBuilder
        // Collapsed state: the preview shows the map background, the container is hidden, and the
        // preview is pinned below the arrival text with a 10dp margin.
        if (!item.isExpand) {
            binding.mapPreview.setVisibility(View.VISIBLE)
            binding.mapContainer.setVisibility(View.GONE)
            binding.mapPreview.setBackgroundResource(R.drawable.ic_map_bg)
            constraintSet = ConstraintSetBuilder().apply {
                clone(binding.constraintCard)
                margin = ViewUtils.dpToPx(10).toInt()
                // Use the margin when one is set, otherwise connect without it
                margin?.let {
                    connect(
                        binding.mapPreview.id, ConstraintSet.TOP,
                        binding.tvArrival.id, ConstraintSet.BOTTOM,
                        it.toInt()
                    )
                } ?: connect(
                    binding.mapPreview.id, ConstraintSet.TOP,
                    binding.tvArrival.id, ConstraintSet.BOTTOM
                )
                margin?.let {
                    connect(
                        binding.tvArrival.id, ConstraintSet.BOTTOM,
                        binding.mapPreview.id, ConstraintSet.TOP,
                        it.toInt()
                    )
                } ?: connect(
                    binding.tvArrival.id, ConstraintSet.BOTTOM,
                    binding.mapPreview.id, ConstraintSet.TOP
                )
            }
        } else {
            // Expanded state: the container sits under the arrival text, and the preview's top
            // constraint is cleared while its bottom is aligned with the container's bottom, so
            // the transparent preview overlays the map.
            binding.mapPreview.setVisibility(View.VISIBLE)
            binding.mapContainer.setVisibility(View.VISIBLE)
            binding.mapContainer.requestLayout()
            binding.mapPreview.setBackgroundResource(R.drawable.ic_map_transprent)
            constraintSet = ConstraintSetBuilder().apply {
                clone(binding.constraintCard)
                margin?.let {
                    connect(
                        binding.tvArrival.id, ConstraintSet.BOTTOM,
                        binding.mapContainer.id, ConstraintSet.TOP,
                        it.toInt()
                    )
                } ?: connect(
                    binding.tvArrival.id, ConstraintSet.BOTTOM,
                    binding.mapContainer.id, ConstraintSet.TOP
                )
                margin?.let {
                    connect(
                        binding.mapPreview.id, ConstraintSet.BOTTOM,
                        binding.mapContainer.id, ConstraintSet.BOTTOM,
                        it.toInt()
                    )
                } ?: connect(
                    binding.mapPreview.id, ConstraintSet.BOTTOM,
                    binding.mapContainer.id, ConstraintSet.BOTTOM
                )
                clear(binding.mapPreview.id, ConstraintSide.TOP)
            }
        }
        // Constraints are rebuilt from a clone of the card on every bind, so a recycled card never
        // keeps the other state's layout.
        constraintSet.applyTo(binding.constraintCard)
        // The tag is rewritten on every bind, so a recycled view reports its current row to
        // onCardClick.
        binding.mapPreview.tag = position
        binding.mapPreview.setOnClickListener(::onCardClick)
    }

    class StoppageDetailKeyExtractor : BaseRecyclerAdapter.FilterMatcher<StoppageDetailItem> {
        override fun apply(item: StoppageDetailItem): String = item.stopNo
    }
}
