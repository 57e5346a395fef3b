/*
 * Shows trip cards in a list where a click on a card's arrow expands it to reveal a map of that
 * item. onExpandClick flips the clicked item's isExpand flag, clears the flag on every other item,
 * records expandedPosition and rebinds the whole list. bindItem then rewires the card's
 * constraints for the collapsed or expanded layout. When the expanded card's view is attached,
 * onViewAttachedToWindow builds a fresh container, clears the fragment back stack and adds a
 * CardMapFragment for that item. expandedPosition and the items' isExpand flags are the state that
 * ties click, bind and attach together.
 */
package app.adapters

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintSet
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import app.dialogs.BaseRecyclerAdapter
import app.dialogs.BaseRecyclerAdapter.BindingViewHolder
import app.fragments.CardMapFragment
import app.layout.binding.LayAcDetailCardBinding
import app.utils.ConstraintSetBuilder
import app.utils.ViewUtils
import com.welratec.trakzeelocal.R
import welratec.trakzee.extra.ConstraintSide
import welratec.trakzee.models.AcDetailItem

class AcDetailAdapter(mContext: AppCompatActivity) :
    BaseRecyclerAdapter<AcDetailItem, LayAcDetailCardBinding>(AcDetailInflater::inflate) {

    /**
     * The activity supplies string resources and the support fragment manager, and serves as the
     * context for the map's FrameLayout.
     */
    private val activity: AppCompatActivity = mContext
    /**
     * Index of the card whose map should be attached, or -1 when none is; onExpandClick sets it
     * and onViewAttachedToWindow compares it with each holder's layoutPosition.
     */
    private var expandedPosition = -1

    /**
     * Works on the adapter it is given rather than on this; the listener in bindItem passes this.
     */
    private fun onExpandClick(adapter: AcDetailAdapter, view: View) {
        // The tag holds the position that bindItem stored on the arrow; a view without an Int tag
        // would throw ClassCastException here.
        val position = view.tag as Int
        adapter.expandedPosition = position
        // only one card stays expanded at a time
        for ((i, item) in adapter.getItems().withIndex()) {
            if (position != i) {
                item.isExpand = false
            }
        }
        // Toggle: a collapsed card opens, and an open one closes with its map fragment popped and
        // expandedPosition reset, so two clicks on card 3 leave expandedPosition at -1.
        if (!adapter.getItemAt(position).isExpand) {
            adapter.getItemAt(position).isExpand = true
        } else {
            adapter.popBackStack()
            adapter.expandedPosition = -1
            adapter.getItemAt(position).isExpand = false
        }
        // Rebinds every card so that each bindItem applies its item's new isExpand layout.
        adapter.notifyDataSetChanged()
    }

    /**
     * Clears the whole fragment back stack, or does nothing when it is empty.
     */
    private fun popBackStack() {
        val fragmentManager = activity.supportFragmentManager
        if (fragmentManager.backStackEntryCount > 0) {
            // This is the id of the oldest entry, and popping it with POP_BACK_STACK_INCLUSIVE
            // removes that entry and every entry added after it.
            val frameLayoutId = fragmentManager.getBackStackEntryAt(0).id
            fragmentManager.popBackStack(frameLayoutId, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        }
    }

    override fun onViewAttachedToWindow(holder: BindingViewHolder<LayAcDetailCardBinding>) {
        super.onViewAttachedToWindow(holder)

        // Only the card at expandedPosition gets a map; other attached cards are left untouched.
        if (expandedPosition == holder.layoutPosition) {
            // Removing the old children first leaves the new frame as the only child, so
            // getChildAt(0) below finds it.
            holder.binding.mapContainer.removeAllViews()
            val frameLayout = FrameLayout(activity)
            // Derives a view id from the position so the transaction can target this frame, e.g.
            // position 0 gives id 1.
            frameLayout.id = holder.layoutPosition + 1
            holder.binding.mapContainer.addView(frameLayout, 0)
            // Removes any earlier map fragment before adding the new one, so the back stack holds
            // just this card's map.
            popBackStack()
            val fragment: Fragment = CardMapFragment<AcDetailItem>()
            val args = Bundle()
            // The item goes in under the "Item" key, so AcDetailItem has to be Serializable for
            // this call to compile.
            args.putSerializable("Item", getItemAt(holder.layoutPosition))
            fragment.setArguments(args)
            val fragmentManager = activity.supportFragmentManager
            val transaction = fragmentManager.beginTransaction()
            // The back stack entry is what lets popBackStack remove this fragment later, on
            // collapse or on the next expand.
            transaction.addToBackStack(null)
            transaction.add(holder.binding.mapContainer.getChildAt(0).id, fragment, "CardMapFragment").commit()
        }
    }

    /**
     * Fills the texts, then clones the card's current constraints and rewires the arrow and the
     * on-duration row for the collapsed or expanded state.
     */
    override fun bindItem(binding: LayAcDetailCardBinding, item: AcDetailItem, position: Int) {
        binding.tvStartTime.text = item.getStartTime()
        binding.tvStartLocation.text = item.getStartLocation()
        binding.tvEndTime.text = item.getEndTime()
        binding.tvEndLocation.text = item.getEndLocation()
        // Each duration value is followed by a space and the hrs string.
        binding.tvOnDuration.text = item.getOnDuration().toString() + " " + activity.getString(R.string.hrs)
        binding.tvOffDuration.text = item.getOffDuration().toString() + " " + activity.getString(R.string.hrs)
        val constraintSetBuilder: ConstraintSetBuilder
        if (!item.isExpand) {
            binding.ivExpand.visibility = View.VISIBLE
            binding.mapContainer.visibility = View.GONE
            binding.ivExpand.setImageResource(R.drawable.ic_down_arrow)
            binding.ivExpand.setBackgroundResource(R.drawable.ic_map_bg)
            constraintSetBuilder = ConstraintSetBuilder()
            constraintSetBuilder.clone(binding.constraintCard)
            // Sets the 10 dp margin, converted to pixels, which the two connects below use in the
            // collapsed state.
            constraintSetBuilder.margin = ViewUtils.dpToPx(10).toInt()
            // connect with the margin when one is set, otherwise without
            run {
                val topOfView = binding.ivExpand.id
                val bottomToView = binding.tvOnDuration.id
                val margin = constraintSetBuilder.margin
                if (margin == null) null else constraintSetBuilder.connect(
                    topOfView,
                    ConstraintSet.TOP,
                    bottomToView,
                    ConstraintSet.BOTTOM,
                    margin.toInt()
                )
            } ?: constraintSetBuilder.connect(
                binding.ivExpand.id,
                ConstraintSet.TOP,
                binding.tvOnDuration.id,
                ConstraintSet.BOTTOM
            )
            // Ties the on-duration row's bottom back to the arrow's top with the same margin, so
            // the two views constrain each other.
            run {
                val topOfView = binding.tvOnDuration.id
                val bottomToView = binding.ivExpand.id
                val margin = constraintSetBuilder.margin
                if (margin == null) null else constraintSetBuilder.connect(
                    topOfView,
                    ConstraintSet.BOTTOM,
                    bottomToView,
                    ConstraintSet.TOP,
                    margin.toInt()
                )
            } ?: constraintSetBuilder.connect(
                binding.tvOnDuration.id,
                ConstraintSet.BOTTOM,
                binding.ivExpand.id,
                ConstraintSet.TOP
            )
        } else {
            // Expanded state: the map container is shown, the arrow switches to up, and the
            // on-duration row is anchored above the map.
            binding.ivExpand.visibility = View.VISIBLE
            binding.mapContainer.visibility = View.VISIBLE
            binding.mapContainer.requestLayout()
            binding.ivExpand.setImageResource(R.drawable.ic_up_arrow)
            binding.ivExpand.setBackgroundResource(R.drawable.ic_map_transprent)
            constraintSetBuilder = ConstraintSetBuilder()
            constraintSetBuilder.clone(binding.constraintCard)
            // No margin is assigned on this new builder here; when margin is null, let yields null
            // and the elvis falls back to the connect without a margin.
            run {
                val topOfView = binding.tvOnDuration.id
                val bottomToView: Int = binding.mapContainer.id
                val margin = constraintSetBuilder.margin
                margin?.let {
                    constraintSetBuilder.connect(
                        topOfView,
                        ConstraintSet.BOTTOM,
                        bottomToView,
                        ConstraintSet.TOP,
                        it.toInt()
                    )
                }
            } ?: constraintSetBuilder.connect(
                binding.tvOnDuration.id,
                ConstraintSet.BOTTOM,
                binding.mapContainer.id,
                ConstraintSet.TOP
            )
            // Aligns the arrow's bottom with the map container's bottom, which moves the arrow
            // down to the map's lower edge.
            run {
                val topOfView = binding.ivExpand.id
                val bottomToView: Int = binding.mapContainer.id
                val margin = constraintSetBuilder.margin
                margin?.let {
                    constraintSetBuilder.connect(
                        topOfView,
                        ConstraintSet.BOTTOM,
                        bottomToView,
                        ConstraintSet.BOTTOM,
                        it.toInt()
                    )
                }
            } ?: constraintSetBuilder.connect(
                binding.ivExpand.id,
                ConstraintSet.BOTTOM,
                binding.mapContainer.id,
                ConstraintSet.BOTTOM
            )
            // Dropping the arrow's top constraint leaves only the bottom alignment; the collapsed
            // branch reconnects the top on a later bind.
            constraintSetBuilder.clear(binding.ivExpand.id, ConstraintSide.TOP)
        }
        // Nothing reaches the card until this call applies the edited set.
        constraintSetBuilder.applyTo(binding.constraintCard)
        // Stores the position for onExpandClick; every bind overwrites it, so a recycled view
        // reports the position it was last bound to.
        binding.ivExpand.tag = position
        binding.ivExpand.setOnClickListener { v -> onExpandClick(this, v) }
    }

    /**
     * inflate matches the (LayoutInflater, ViewGroup?, Boolean) shape that the base adapter
     * constructor takes as a function reference.
     */
    private object AcDetailInflater {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): LayAcDetailCardBinding {
            return LayAcDetailCardBinding.inflate(inflater, parent, attachToParent)
        }
    }
}
