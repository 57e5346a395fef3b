package dragdrop

import androidx.recyclerview.widget.RecyclerView

/**
 * Starts a drag of [viewHolder] (the screen hands it to its ItemTouchHelper).
 */
interface DragStartListener {
    fun onStartDrag(viewHolder: RecyclerView.ViewHolder)
}
