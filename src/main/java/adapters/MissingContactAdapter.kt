/*
 * Holds its own copy of the names and binds each one to the platform's single-line list row.
 */
package adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/** Lists the names of the users an announcement cannot reach (no contact number or e-mail). */
class MissingContactAdapter : RecyclerView.Adapter<MissingContactAdapter.NameHolder>() {

    private val names = ArrayList<String>()

    class NameHolder(val textView: TextView) : RecyclerView.ViewHolder(textView)

    fun setData(list: List<String>) {
        // Clearing and then adding copies the passed list, so later changes by the caller only
        // reach the adapter through another setData.
        names.clear()
        names.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * The cast relies on simple_list_item_1 having a TextView as its root.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NameHolder =
        NameHolder(
            LayoutInflater.from(parent.context)
                .inflate(android.R.layout.simple_list_item_1, parent, false) as TextView
        )

    override fun onBindViewHolder(holder: NameHolder, position: Int) {
        holder.textView.text = names[position]
    }

    override fun getItemCount(): Int = names.size
}
