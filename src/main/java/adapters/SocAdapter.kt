/*
 * Shows Widgets readings as a label, a value joined to its unit, and a progress bar. The value
 * takes the item's color when that color parses.
 */
package adapters

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.layout.binding.ItemSocBinding
import welratec.trakzee.models.Widgets

/** The battery state-of-charge readings of a vehicle: label, value with unit and charge bar. */
class SocAdapter(private val context: Context) : RecyclerView.Adapter<SocAdapter.ViewHolder>() {

    private var items: List<Widgets> = emptyList()

    fun setData(list: ArrayList<Widgets>) {
        items = list
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(ItemSocBinding.inflate(LayoutInflater.from(context), parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        holder.binding.tvLabel.text = item.label
        // Empty parts are dropped, e.g. value "80" with unit "%" gives "80 %", and an empty unit
        // gives "80".
        holder.binding.tvValue.text = listOf(item.value, item.unit).filter { it.isNotEmpty() }.joinToString(" ")
        // parseColor throws on an empty or unparsable string, and the text then keeps the color it
        // already has.
        runCatching { Color.parseColor(item.valueColor) }.getOrNull()?.let { holder.binding.tvValue.setTextColor(it) }
        // The percentage is passed as is; ProgressBar clamps it to its 0..max range.
        holder.binding.pbCharge.progress = item.percentage
    }

    class ViewHolder(val binding: ItemSocBinding) : RecyclerView.ViewHolder(binding.root)
}
