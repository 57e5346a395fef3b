/*
 * Shows a list of Error faults, each as a title and subtitle row, and reports taps through an
 * optional lambda that gets the fault and its position.
 */
package adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.layout.binding.ItemErrorCodeBinding
import welratec.trakzee.models.Error

/** A vehicle's fault codes: code and short description; a tap hands the fault to the listener. */
class ErrorListAdapter : RecyclerView.Adapter<ErrorListAdapter.ViewHolder>() {

    private var items: List<Error> = emptyList()
    private var itemClickListener: ((Int, Error) -> Unit)? = null

    fun setItems(list: ArrayList<Error>) {
        // The list is kept by reference, and the whole list is redrawn because no item diff is
        // done.
        items = list
        notifyDataSetChanged()
    }

    fun setOnItemClickListener(listener: (Int, Error) -> Unit) {
        itemClickListener = listener
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(ItemErrorCodeBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val error = items[position]
        holder.binding.tvTitle.text = error.title
        holder.binding.tvSubtitle.text = error.subtitle
        holder.binding.root.setOnClickListener {
            // The position is read when the row is tapped, not when it is bound, so a row that has
            // moved reports its current index; NO_POSITION (a row being removed) is ignored.
            val index = holder.bindingAdapterPosition
            if (index != RecyclerView.NO_POSITION) itemClickListener?.invoke(index, items[index])
        }
    }

    class ViewHolder(val binding: ItemErrorCodeBinding) : RecyclerView.ViewHolder(binding.root)
}
