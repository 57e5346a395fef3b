/*
 * Shows dashboard widgets in a list that can be reordered by drag and drop. A long press on a row
 * passes its holder to the DragStartListener. onItemMove, the SwipeDragAdapter callback, swaps
 * both the list positions and the items' index values and turns on the loading flag in the
 * activity-scoped DashboardWidgetEditViewModel. onItemSelected and onItemClear highlight the row
 * being dragged and then clear it.
 */
package adapters

import android.content.Context
import android.graphics.Color
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import app.dashboard.DashboardWidgetEditViewModel
import app.layout.binding.WidgetArrangeBinding
import dragdrop.SwipeDragAdapter
import dragdrop.DragStartListener
import dragdrop.DragViewHolder
import app.utils.AppUtils
import welratec.trakzee.models.WidgetArrangementItem
import welratec.trakzee.widget.DashboardLabelTextView
import java.util.Collections

class WidgetArrangeAdapter(private val context: Context,
                           private val mDragStartListener: DragStartListener)
    : RecyclerView.Adapter<WidgetArrangeAdapter.WidgetViewHolder>(), SwipeDragAdapter{
    private var items: ArrayList<WidgetArrangementItem> = arrayListOf()
    private var widgetViewModel: DashboardWidgetEditViewModel

    init {
        // The context must be a FragmentActivity, otherwise the cast throws. The view model is
        // scoped to that activity, so others using the same activity share it.
        widgetViewModel = ViewModelProvider(context as FragmentActivity).get(DashboardWidgetEditViewModel::class.java)
    }

    override fun onItemMove(fromPosition: Int, toPosition: Int): Boolean {
        widgetViewModel.setLoadingVisible(true)
        // Swaps the two index values without a temporary variable
        items[fromPosition].index += items[toPosition].index
        items[toPosition].index  = items[fromPosition].index - items[toPosition].index
        items[fromPosition].index -= items[toPosition].index
        // Indexes are swapped before positions, so each index value stays with its position: the
        // item now at fromPosition carries fromPosition's old index.
        Collections.swap(items, fromPosition, toPosition)
        // Announces only the move rather than a full rebind, so the dragged row animates.
        notifyItemMoved(fromPosition, toPosition)
        return true
    }

    fun setItems(alWidgetArrangementItem: ArrayList<WidgetArrangementItem>){
        // The caller's list is kept by reference, and onItemMove later reorders it in place.
        this.items = alWidgetArrangementItem
        notifyDataSetChanged()
    }

    inner class WidgetViewHolder(val binding: WidgetArrangeBinding) : RecyclerView.ViewHolder(binding.root), DragViewHolder{
        val nameView : DashboardLabelTextView = binding.tvWidgetName

        override fun onItemSelected() {
            // Light gray marks the row while it is being dragged.
            binding.root.setBackgroundColor(Color.LTGRAY)
        }

        override fun onItemClear() {
            // A color value of 0 is fully transparent, removing the highlight.
            binding.root.setBackgroundColor(0)
        }
    }

    override fun onBindViewHolder(holder: WidgetViewHolder, position: Int) {
        val item = items[position]
        if (item.isRights && item.isCheck)
            holder.nameView.text = AppUtils.getLabel("3015", item.widgetName)

        // A new detector is created on every bind and tied to this holder, so a long press starts
        // the drag of the row currently shown.
        val detector = GestureDetector(context, object : GestureDetector.OnGestureListener {
            override fun onShowPress(e: MotionEvent) {
            }

            override fun onSingleTapUp(e: MotionEvent): Boolean {
                return true
            }

            // Returning true on the down event lets the touch listener consume it, so the view
            // keeps receiving the rest of the gesture and a long press can be detected.
            override fun onDown(e: MotionEvent): Boolean {
                return true
            }

            override fun onFling(
                e1: MotionEvent?,
                e2: MotionEvent,
                velocityX: Float,
                velocityY: Float
            ): Boolean {
                return false
            }

            override fun onScroll(
                e1: MotionEvent?,
                e2: MotionEvent,
                distanceX: Float,
                distanceY: Float
            ): Boolean {
                return false
            }

            override fun onLongPress(e: MotionEvent) {
                mDragStartListener.onStartDrag(holder)
            }
        })

        // The listener returns the detector's result, so handled touches are consumed here.
        holder.binding.root.setOnTouchListener{v, event ->
            detector.onTouchEvent(event)
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WidgetViewHolder {
        val binding = WidgetArrangeBinding.inflate(LayoutInflater.from(context), parent, false)
        return WidgetViewHolder(binding)
    }

    override fun getItemCount() = items.size
}
