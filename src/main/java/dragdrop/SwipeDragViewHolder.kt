package dragdrop

/**
 * View holder told by [SwipeDragCallback] when its drag starts and ends (for the drag highlight).
 */
interface SwipeDragViewHolder {
    fun onDragStart()
    fun onDragEnd()
}
