/*
 * Shows widget names in a list and passes the tapped item to the click listener. setWidgets swaps
 * in a new list and rebinds everything, and each holder looks up its item by its current adapter
 * position.
 */
package adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.layout.binding.LayWidgetArrangementBinding
import welratec.trakzee.models.WidgetArrangementItem

class WidgetArrangementAdapter(
    private val context: Context,
    recyclerViewClickListener: OnWidgetClickListener
) : RecyclerView.Adapter<WidgetArrangementAdapter.WidgetViewHolder>() {

    private var widgets: ArrayList<WidgetArrangementItem> = ArrayList()
    private var listener: OnWidgetClickListener = recyclerViewClickListener

    fun setWidgets(alWidgetData: ArrayList<WidgetArrangementItem>) {
        // The caller's list is kept by reference, so later changes to it show only after another
        // notify.
        widgets = alWidgetData
        notifyDataSetChanged()
    }

    inner class WidgetViewHolder(private val binding: LayWidgetArrangementBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bindWidget() {
            // bindingAdapterPosition is read at bind time, and the click handler captures the item
            // found there.
            val currentItem = widgets[bindingAdapterPosition]

            binding.tvWidgetName.text = currentItem.widgetName

            binding.root.setOnClickListener { view ->
                onWidgetClick(currentItem, view)
            }
        }
    }

    override fun onBindViewHolder(holder: WidgetViewHolder, position: Int) {
        holder.bindWidget()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WidgetViewHolder {
        val binding = LayWidgetArrangementBinding.inflate(LayoutInflater.from(context), parent, false)
        return WidgetViewHolder(binding)
    }

    override fun getItemCount(): Int {
        return widgets.size
    }

    /**
     * The clicked view is not passed on, so the listener gets only the item.
     */
    private fun onWidgetClick(item: WidgetArrangementItem, view: View) {
        listener.onWidgetClicked(item)
    }

    interface OnWidgetClickListener {
        fun onWidgetClicked(item: WidgetArrangementItem)
    }

}
