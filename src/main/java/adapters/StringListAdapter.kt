/*
 * Binds a list of strings to single text rows. It is open so that subclasses such as the
 * no-argument DTC description list can reuse it.
 */
package adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.layout.binding.ItemStringRowBinding

/** A plain list of texts, one row each, such as the symptoms or causes of a fault code. */
open class StringListAdapter(private val context: Context? = null) : RecyclerView.Adapter<StringListAdapter.ViewHolder>() {

    private var items: List<String> = emptyList()

    fun setItems(list: ArrayList<String>) {
        // The list is kept by reference and the whole list is redrawn.
        items = list
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(ItemStringRowBinding.inflate(LayoutInflater.from(context ?: parent.context), parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.binding.tvText.text = items[position]
    }

    class ViewHolder(val binding: ItemStringRowBinding) : RecyclerView.ViewHolder(binding.root)
}
