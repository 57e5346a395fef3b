/*
 * Lists ADAS/DMS events as cards in a RecyclerView, where tapping an item's map card expands it to
 * hold a map fragment and collapses every other item. onCardClick updates each item's isExpand
 * flag and expandedPosition, then rebinds all rows. bindItem reads isExpand to show or hide the
 * map frame and rewire constraints, and onViewAttachedToWindow adds a CardMapFragment to the
 * expanded row's frame when that row's view attaches. The map fragment sits on the activity's back
 * stack, which hideMapFragment clears, so this adapter shares fragment manager state with its host
 * activity.
 */
package app.adapters

import app.report.*
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintSet
import androidx.fragment.app.FragmentManager
import app.dialogs.BaseRecyclerAdapter
import app.fragments.CardMapFragment
import app.layout.binding.LayObjectAdasDmsDetailsItemBinding
import app.utils.AppUtils
import app.utils.ConstraintSetBuilder
import app.utils.ViewUtils
import welratec.trakzee.extra.ConstraintSide
import welratec.trakzee.models.AdasDmsObjectDetailItem
import com.welratec.trakzeelocal.R

class AdasDmsDetailAdapter constructor(val mContext: AppCompatActivity) :
    BaseRecyclerAdapter<AdasDmsObjectDetailItem, LayObjectAdasDmsDetailsItemBinding>(LayObjectAdasDmsDetailsItemBinding::inflate) {
    /**
     * Holds -1 when no row is expanded; onCardClick sets it to the tapped position, or back to -1
     * on collapse, and onViewAttachedToWindow compares it with layoutPosition.
     */
    private var expandedPosition = -1

    override fun onViewAttachedToWindow(holder: BindingViewHolder<LayObjectAdasDmsDetailsItemBinding>) {
        super.onViewAttachedToWindow(holder)
        // Only the expanded row's view gets a map; its frame is emptied first so a re-attached
        // view does not stack a second child frame.
        if (expandedPosition == holder.layoutPosition) {
            holder.mBinding.canvasCardFrame.removeAllViews()
            val childFrameLayout = FrameLayout(mContext).also {
                // The child frame needs an id for the fragment transaction; adding 1 gives
                // position 0 the id 1 rather than 0.
                it.id = holder.layoutPosition + 1
            }
            holder.mBinding.canvasCardFrame.addView(childFrameLayout,0)

            // Pops any earlier map fragment before adding the new one, so only one map is on the
            // back stack.
            hideMapFragment()
            val cardMapFragment = CardMapFragment<AdasDmsObjectDetailItem>().apply {
                arguments = Bundle().apply {
                    // The item travels to the fragment as a Serializable argument under the key
                    // "Item".
                    putSerializable("Item",getItemAt(holder.layoutPosition))
                }
            }
            val fm = mContext.supportFragmentManager
            fm.beginTransaction().apply {
                // Putting the transaction on the back stack is what lets hideMapFragment, or a
                // back press, remove the map later.
                addToBackStack(null)
                // The container is found through the child frame created above, so the frame must
                // be added before this transaction.
                add(holder.mBinding.canvasCardFrame.getChildAt(0).id, cardMapFragment, "CardMapFragment").commit()
            }
        }
    }

    override fun bindItem(
        mBinding: LayObjectAdasDmsDetailsItemBinding,
        item: AdasDmsObjectDetailItem,
        position: Int
    ) {
        mBinding.tvDriverName.text = item.driver
        mBinding.tvVideoTime.text = item.eventTime
        mBinding.tvEventName.text = item.eventName
        mBinding.tvLocation.text = item.location
        mBinding.tvEventTime.text = item.eventType

        mBinding.tvPreview.tag = item.videoUrl
        mBinding.tvPreview.setOnClickListener(::onPreviewClick)

        mBinding.tvChrome.tag = item.videoUrl
        mBinding.tvChrome.setOnClickListener(::onChromeOpenClick)

        // Each connection uses the builder's margin when one is set
        val constraintSet: ConstraintSetBuilder
        // Collapsed: the frame is hidden and the map card shows its background image, linked to
        // the Chrome button with a 10dp margin.
        if (!item.isExpand) {
            mBinding.cardMap.visibility = View.VISIBLE
            mBinding.canvasCardFrame.visibility = View.GONE

            mBinding.cardMap.setBackgroundResource(R.drawable.ic_map_bg)

            constraintSet = ConstraintSetBuilder()
            constraintSet.clone(mBinding.constraintCard)
            // Only this branch sets a margin; the expanded branch uses whatever a fresh builder
            // holds.
            constraintSet.margin = ViewUtils.dpToPx(10).toInt()

            val cardMapId = mBinding.cardMap.id
            val chromeId = mBinding.tvChrome.id
            constraintSet.margin?.let {
                constraintSet.connect(cardMapId, ConstraintSet.TOP, chromeId, ConstraintSet.BOTTOM, it.toInt())
            } ?: constraintSet.connect(cardMapId, ConstraintSet.TOP, chromeId, ConstraintSet.BOTTOM)

            // This is the reverse link of the one above, so the Chrome button and the map card are
            // constrained to each other in both directions.
            val chromeBottomId = mBinding.tvChrome.id
            val cardMapTopId = mBinding.cardMap.id
            constraintSet.margin?.let {
                constraintSet.connect(chromeBottomId, ConstraintSet.BOTTOM, cardMapTopId, ConstraintSet.TOP, it.toInt())
            } ?: constraintSet.connect(chromeBottomId, ConstraintSet.BOTTOM, cardMapTopId, ConstraintSet.TOP)
        } else {
            // Expanded: the frame becomes visible, and requestLayout makes it measure again after
            // being GONE.
            mBinding.cardMap.visibility = View.VISIBLE
            mBinding.canvasCardFrame.visibility = View.VISIBLE
            mBinding.canvasCardFrame.requestLayout()

            mBinding.cardMap.setBackgroundResource(R.drawable.ic_map_transprent)
            constraintSet = ConstraintSetBuilder()
            constraintSet.clone(mBinding.constraintCard)

            val chromeId = mBinding.tvChrome.id
            val frameId = mBinding.canvasCardFrame.id
            constraintSet.margin?.let {
                constraintSet.connect(chromeId, ConstraintSet.BOTTOM, frameId, ConstraintSet.TOP, it.toInt())
            } ?: constraintSet.connect(chromeId, ConstraintSet.BOTTOM, frameId, ConstraintSet.TOP)

            val cardMapId = mBinding.cardMap.id
            val frameBottomId = mBinding.canvasCardFrame.id
            constraintSet.margin?.let {
                constraintSet.connect(cardMapId, ConstraintSet.BOTTOM, frameBottomId, ConstraintSet.BOTTOM, it.toInt())
            } ?: constraintSet.connect(cardMapId, ConstraintSet.BOTTOM, frameBottomId, ConstraintSet.BOTTOM)

            constraintSet.topToTopOf(mBinding.cardMap.id, ConstraintSide.TOP)
        }
        // Constraints are applied on every bind because rows are recycled, and a view last bound
        // expanded must be reset when it is reused collapsed.
        constraintSet.applyTo(mBinding.constraintCard)

        // The bind-time position goes in the tag so the shared click handler knows which item was
        // tapped.
        mBinding.cardMap.tag = position
        mBinding.cardMap.setOnClickListener(::onCardClick)
    }

    private fun onPreviewClick(view: View) {
        // The tag holds the item's video URL set in bindItem; an empty URL does nothing.
        if ((view.tag as String).isNotEmpty())
            AppUtils.showVideoPreview(mContext, view.tag as String)
    }

    /**
     * Opens the video URL in Chrome first; if no Chrome activity is found, it clears the package
     * and retries with any app that handles ACTION_VIEW.
     */
    private fun onChromeOpenClick(view: View) {
        if ((view.tag as String).isNotEmpty()) {
            val uri: Uri = Uri.parse(view.tag as String)
            val intent = Intent(Intent.ACTION_VIEW, uri)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.setPackage("com.android.chrome")
            try {
                mContext.startActivity(intent)
            } catch (ex: ActivityNotFoundException) {
                ex.printStackTrace()
                intent.setPackage(null)
                mContext.startActivity(intent)
            }
        }
    }

    /**
     * Example: tapping collapsed item 2 sets every other item false, sets item 2 true and
     * expandedPosition to 2. Tapping item 2 again pops the map, resets expandedPosition to -1 and
     * collapses it. notifyDataSetChanged then rebinds every row, so both the old and the new
     * expanded rows lay out again.
     */
    private fun onCardClick(view: View) {
        val position = view.tag as Int
        expandedPosition = position
        items.forEachIndexed { index, value ->
            if (position != index) {
                value.isExpand = false
            }
        }
        if (this.getItemAt(position).isExpand) {
            hideMapFragment()
            expandedPosition = -1
            this.getItemAt(position).isExpand = false
        } else {
            this.getItemAt(position).isExpand = true
        }
        notifyDataSetChanged()
    }

    private fun hideMapFragment() {
        // Popping entry 0 inclusively removes that entry and every entry above it, which empties
        // the whole back stack, including entries this adapter did not add.
        if (mContext.supportFragmentManager.backStackEntryCount > 0) {
            val topEntry: FragmentManager.BackStackEntry = mContext.supportFragmentManager.getBackStackEntryAt(0)
            mContext.supportFragmentManager.popBackStack(topEntry.id, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        }
    }

}
