package dragdrop

/**
 * Adapter side of [SwipeDragCallback]: moves the item's data when it is dragged to a new place.
 */
interface SwipeDragAdapter {
    fun onItemMove(fromPosition: Int, toPosition: Int): Boolean
}
