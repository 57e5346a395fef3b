package dragdrop

/**
 * A [SwipeDragViewHolder] told under the names onItemSelected (drag starts) and onItemClear (drag ends).
 */
interface DragViewHolder : SwipeDragViewHolder {
    fun onItemSelected()
    fun onItemClear()

    override fun onDragStart() = onItemSelected()
    override fun onDragEnd() = onItemClear()
}
