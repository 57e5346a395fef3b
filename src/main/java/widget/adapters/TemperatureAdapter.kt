/*
 * Shows Widgets entries as plain label and value rows with no click handling; setItems swaps in a
 * new list and redraws everything.
 */
package widget.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.layout.binding.TemperatureItemBinding
import welratec.trakzee.models.Widgets

class TemperatureAdapter(private val context: Context) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Held as setItems passed it, and indexed by the holder's adapter position during bind.
     */
    private var items = ArrayList<Widgets>()

    fun setItems(alTemperatureData: ArrayList<Widgets>) {
        items = alTemperatureData
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val binding = TemperatureItemBinding.inflate(LayoutInflater.from(context), parent, false)
        return TemperatureViewHolder(binding)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as TemperatureViewHolder).bind()
    }

    inner class TemperatureViewHolder(private val binding: TemperatureItemBinding) :
        RecyclerView.ViewHolder(binding.root) {
        fun bind() {
            val item = items[bindingAdapterPosition]
            binding.tvLabel.text = item.label
            // Value and unit are joined with one space, so value "21.5" and unit "°C" show as
            // "21.5 °C".
            val multiValue: String? = item.value + " " + item.unit
            binding.tvValue.text = multiValue
        }
    }
}
