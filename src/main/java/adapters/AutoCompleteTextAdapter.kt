/*
 * Backs an autocomplete dropdown with AutoCorrectItem entries. setItems supplies the source list.
 * The filter narrows it to entries whose text contains the typed text, ignoring case, and
 * publishResults swaps in that result and refreshes the list. getCount, getItem and getView read
 * only the visible list, so the dropdown shows the last published filter result. Inflated rows are
 * reused through an ItemHolder kept in each view's tag.
 */
package adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Filter
import android.widget.Filterable
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import java.util.ArrayList
import java.util.Locale

class AutoCompleteTextAdapter(private val context: Context) : BaseAdapter(), Filterable {

    /**
     * allItems is the full list that the filter searches, and visibleItems is the list the adapter
     * counts and draws.
     */
    private var allItems: ArrayList<AutoCorrectItem> = ArrayList()
    private var visibleItems: ArrayList<AutoCorrectItem> = ArrayList()

    /**
     * Both fields refer to the list passed in, so every item is visible until a filter result is
     * published.
     */
    fun setItems(models: ArrayList<AutoCorrectItem>) {
        visibleItems = models
        allItems = models
    }

    override fun getCount(): Int {
        return visibleItems.size
    }

    override fun getItem(position: Int): Any {
        return visibleItems[position]
    }

    /**
     * The id is the position in the visible list, so the same item gets a different id after
     * filtering.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val item = visibleItems[position]
        val holder: ItemHolder
        val row: View
        // A new row is inflated only when there is no recycled view; a recycled row already
        // carries its holder in its tag.
        if (convertView == null) {
            row = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false)
            holder = ItemHolder()
            holder.textView = row.findViewById(android.R.id.text1)
            row.tag = holder
        } else {
            row = convertView
            holder = row.tag as ItemHolder
        }
        holder.textView!!.text = item.text
        // The text colour is set to black on every bind, including recycled rows.
        holder.textView!!.setTextColor(ResourcesCompat.getColor(context.resources, android.R.color.black, null))
        return row
    }

    override fun getFilter(): Filter {
        return ItemFilter()
    }

    inner class ItemFilter : Filter() {
        /**
         * A null or empty constraint publishes the whole allItems list. Any other constraint keeps
         * the items whose text contains it anywhere, so "ap" keeps both "Apple" and "Map".
         */
        override fun performFiltering(sequence: CharSequence?): FilterResults {
            val filterResults = FilterResults()
            if (sequence != null && sequence.isNotEmpty()) {
                val newList = ArrayList<AutoCorrectItem>()
                for (i in 0 until allItems.size) {
                    // Both sides are lowercased with the default locale before the substring test,
                    // which makes the match case-insensitive.
                    if (allItems[i].text.lowercase(Locale.getDefault()).contains(sequence.toString().lowercase(Locale.getDefault()))) newList.add(allItems[i])
                }
                filterResults.count = newList.size
                filterResults.values = newList
            } else {
                filterResults.count = allItems.size
                filterResults.values = allItems
            }
            return filterResults
        }

        override fun publishResults(constraint: CharSequence?, filterResults: FilterResults) {
            // The cast relies on performFiltering storing an ArrayList of AutoCorrectItem in
            // values on both branches.
            visibleItems = filterResults.values as ArrayList<AutoCorrectItem>
            notifyDataSetChanged()
        }
    }

    /**
     * Caches the row's TextView so findViewById runs once for each inflated row and not on every
     * bind.
     */
    internal class ItemHolder {
        var textView: TextView? = null
    }
}
