/*
 * Shows Options entries as rows with a name and an icon, and reports the id of a tapped option
 * through the OptionClickListener given at construction. setItems replaces the list and redraws
 * it. Each row gets its icon from MarkerIconFactory by the entry's image name.
 */
package widget.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.layout.binding.OptionItemBinding
import app.utils.MarkerIconFactory
import welratec.trakzee.models.Options

class OptionAdapter(private val context: Context, private val listener: OptionClickListener) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var items = ArrayList<Options>()

    /**
     * Implemented by whoever owns the adapter, to react to the chosen option id.
     */
    interface OptionClickListener {
        fun onOptionClick(optionId: Int)
    }

    fun setItems(alOptionData: ArrayList<Options>) {
        items = alOptionData
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val binding = OptionItemBinding.inflate(LayoutInflater.from(context), parent, false)
        return OptionViewHolder(binding)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as OptionViewHolder).bind()
    }

    inner class OptionViewHolder(private val binding: OptionItemBinding) :
        RecyclerView.ViewHolder(binding.root) {
        fun bind() {
            val item = items[bindingAdapterPosition]
            binding.tvName.text = item.name
            // A null image name is passed on as an empty string, and a new factory is created on
            // every bind.
            binding.ivIcon.setImageResource(
                MarkerIconFactory(context)
                    .getIcon(item.image ?: "")
            )
            // The listener captures the entry from this bind, so a tap reports the id of whatever
            // entry this row was last bound to.
            binding.root.setOnClickListener { view ->
                onItemClick(
                    item,
                    view
                )
            }
        }

        private fun onItemClick(item: Options, view: View) {
            listener.onOptionClick(item.id)
        }
    }
}
