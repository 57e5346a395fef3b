package dragdrop

import android.graphics.Canvas
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.abs

/**
 * Callback for enabling drag-and-drop (move) for RecyclerView items.
 *
 * This callback handles:
 * - ✅ Drag-and-drop (vertical in other layouts, 2D in GridLayout)
 * - ✅ Visual feedback during drag and swipe
 *
 * Requires adapter to implement [SwipeDragAdapter]. View holders implementing [SwipeDragViewHolder]
 * are notified when dragging starts and ends.
 *
 * @property mAdapter The RecyclerView adapter handling item moves
 */
class SwipeDragCallback(
    private val mAdapter: SwipeDragAdapter
) : ItemTouchHelper.Callback() {

    /**
     * Enable or disable long press drag.
     * If true, users can drag items after long-pressing.
     */
    override fun isLongPressDragEnabled(): Boolean = true

    /**
     * Reports item swipe as enabled; no swipe directions are set in [getMovementFlags].
     */
    override fun isItemViewSwipeEnabled(): Boolean = true

    /**
     * Defines supported movement flags based on layout type:
     * - GridLayout: drag in all 4 directions
     * - Other layouts: vertical drag only
     * - No swipe directions
     *
     * @param recyclerView The RecyclerView being managed
     * @param viewHolder The view holder being touched
     * @return Movement flag representing supported directions
     */
    override fun getMovementFlags(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder
    ): Int {
        // In a grid, neighbours sit beside an item as well as above and below it, so all four
        // directions are needed.
        val dragFlags =
            if (recyclerView.layoutManager is GridLayoutManager)
                ItemTouchHelper.UP or ItemTouchHelper.DOWN or
                        ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT
            else
                ItemTouchHelper.UP or ItemTouchHelper.DOWN

        // With no swipe directions, ItemTouchHelper never starts a swipe, so the swipe branch in
        // onChildDraw and onSwiped are not reached.
        val swipeFlags = 0

        return makeMovementFlags(dragFlags, swipeFlags)
    }

    /**
     * Reset alpha once a drag or swipe ends.
     */
    override fun clearView(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder
    ) {
        super.clearView(recyclerView, viewHolder)
        // Alpha is set back after super so a held view never stays faded.
        viewHolder.itemView.alpha = 1.0f
        if (viewHolder is SwipeDragViewHolder) {
            viewHolder.onDragEnd()
        }
    }

    /**
     * Handles item movement between [source] and [target] positions.
     *
     * Also prevents dragging between different item view types.
     *
     * @return true if the item was moved
     */
    override fun onMove(
        recyclerView: RecyclerView,
        source: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder
    ): Boolean {
        // Refusing moves across view types keeps each item among items of its own type.
        if (source.itemViewType != target.itemViewType) return false
        // The adapter must move its data and notify; both positions are binding adapter positions.
        mAdapter.onItemMove(source.bindingAdapterPosition, target.bindingAdapterPosition)
        return true
    }

    /**
     * Called when an item starts dragging or swiping.
     *
     * Also triggers [SwipeDragViewHolder.onDragStart] to allow UI feedback.
     */
    override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
        // IDLE is skipped because no view holder is selected then. onDragStart also runs for a
        // swipe state.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE && viewHolder is SwipeDragViewHolder) {
            viewHolder.onDragStart()
        }
        super.onSelectedChanged(viewHolder, actionState)
    }

    /**
     * Handles swipe gestures visually by adjusting alpha and translation.
     *
     * Note: no action is triggered by a swipe.
     */
    override fun onChildDraw(
        c: Canvas,
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        dX: Float,
        dY: Float,
        actionState: Int,
        isCurrentlyActive: Boolean
    ) {
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            // Fades linearly with distance, e.g. width 400 and dX -100 gives alpha 0.75; alpha is
            // 0 at a full width.
            val alpha = 1 - abs(dX) / viewHolder.itemView.width
            viewHolder.itemView.alpha = alpha
            viewHolder.itemView.translationX = dX
        } else {
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
        }
    }

    /**
     * Optional: Called when an item is swiped. Currently not used.
     */
    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        // No action on swipe.
    }

    companion object
}
