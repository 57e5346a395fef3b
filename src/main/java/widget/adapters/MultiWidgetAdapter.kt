/*
 * Lists Widgets entries as label and value rows with colours taken from each entry, a divider
 * between rows and an arrow on clickable entries. Row taps go to the optional onItemClick
 * callback. setItems swaps the list and redraws it, and both bind and the click handler index that
 * same list by the holder's adapter position.
 */
package widget.adapters

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.layout.binding.WidgetValueItemBinding
import welratec.trakzee.models.Widgets

class MultiWidgetAdapter(private val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var items: ArrayList<Widgets> = ArrayList()
    /**
     * Receives the position and entry of a tapped row; while it is null, taps do nothing.
     */
    var onItemClick: ((position: Int, item: Widgets) -> Unit)? = null

    fun setItems(alWidgetData: ArrayList<Widgets>) {
        items = alWidgetData
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val binding = WidgetValueItemBinding.inflate(LayoutInflater.from(context), parent, false)
        return WidgetViewHolder(binding)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as WidgetViewHolder).bind()
    }

    inner class WidgetViewHolder(private val binding: WidgetValueItemBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind() {
            val bindingAdapterPosition = bindingAdapterPosition
            // The divider is hidden below the last row
            binding.viewDivider.visibility =
                if (bindingAdapterPosition == items.lastIndex) View.INVISIBLE else View.VISIBLE

            val item = items[bindingAdapterPosition]
            // Both colour strings must be in a form Color.parseColor accepts, such as "#FF0000";
            // otherwise the call throws.
            binding.tvLabel.setTextColor(Color.parseColor(item.labelColor))
            binding.tvValue.setTextColor(Color.parseColor(item.valueColor))
            binding.ivArrow.visibility = if (item.isClickable) View.VISIBLE else View.GONE
            binding.tvLabel.text = item.label
            // Value and unit are joined by a space, so value "42" and unit "km" give "42 km".
            val multiVal: String? = item.value + " " + item.unit
            binding.tvValue.text = multiVal

            binding.root.setOnClickListener { onWidgetClick(it, this@MultiWidgetAdapter, this@WidgetViewHolder) }
        }

        /**
         * The position is read again at tap time because rows may have moved since binding.
         * NO_POSITION means the row is no longer in the adapter, so the tap is dropped.
         */
        private fun onWidgetClick(view: View, adapter: MultiWidgetAdapter, holder: WidgetViewHolder) {
            val position = holder.bindingAdapterPosition
            if (position == RecyclerView.NO_POSITION) return
            adapter.onItemClick?.invoke(position, adapter.items[position])
        }
    }
}
