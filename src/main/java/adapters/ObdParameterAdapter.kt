/*
 * Shows ObdData entries, each with a label, a value joined to its unit, and an optional range
 * line. Rows are replaced as a whole through setItems, with a full redraw.
 */
package adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.layout.binding.ItemObdParameterBinding
import welratec.trakzee.models.ObdData

/** The OBD parameters of a vehicle: name, value with unit and, where given, the normal range. */
class ObdParameterAdapter(private val context: Context) : RecyclerView.Adapter<ObdParameterAdapter.ViewHolder>() {

    private var items: List<ObdData> = emptyList()

    fun setItems(list: ArrayList<ObdData>) {
        items = list
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    /**
     * Inflates with the context passed to the constructor rather than the parent's.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(ItemObdParameterBinding.inflate(LayoutInflater.from(context), parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        holder.binding.tvParameter.text = item.label
        // Empty parts are dropped before joining: value "12.5" with unit "V" gives "12.5 V",
        // "12.5" with an empty unit gives "12.5", and both empty give "".
        holder.binding.tvValue.text = listOf(item.value, item.unit).filter { it.isNotEmpty() }.joinToString(" ")
        holder.binding.tvRange.text = item.range.orEmpty()
        // The range line is hidden when range is null or empty, so no blank line is left.
        holder.binding.tvRange.visibility = if (item.range.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    class ViewHolder(val binding: ItemObdParameterBinding) : RecyclerView.ViewHolder(binding.root)
}
