/*
 * Feeds a RecyclerView from a list of items, binding each row through the given inflate function
 * and the abstract bindItem, with text search and highlighting built in. Two lists are kept:
 * filteredItems is what the filter searches, and items is what the list shows and counts, and what
 * clicks read. The filter keeps its result in items and records the query, and later binds mark
 * each query word in the text views from getItemTextViews. FilterMatchers must be added with
 * addFilters, or every non-blank query gives an empty list.
 */
package app.dialogs

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.style.TextAppearanceSpan
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import extensions.setClickListener
import java.util.Locale

abstract class BaseRecyclerAdapter<T, VB: ViewBinding>(
    private val inflate: (LayoutInflater, ViewGroup, Boolean) -> VB
) : RecyclerView.Adapter<BaseRecyclerAdapter.BindingViewHolder<VB>>(), Filterable {
    /**
     * Rows shown on screen; getItemCount, getItemAt and clicks all read this list, and
     * publishResults swaps it for the filter's result.
     */
    @JvmField var items: ArrayList<T> = arrayListOf()
    /**
     * Source the filter searches; filtering never narrows it, so each new query starts from every
     * item.
     */
    @JvmField var filteredItems: ArrayList<T> = arrayListOf()
    private var itemClickListener: ((Int, T) -> Unit)? = null
    private var filterText: String = ""

    fun replaceItems(list: ArrayList<T>) {
        // items keeps the caller's own list while filteredItems gets a copy, so later changes the
        // caller makes to list reach items but not the filter source.
        items = list
        filteredItems = ArrayList(items)
        notifyDataSetChanged()
    }

    fun clearItems(){
        items.clear()
        filteredItems.clear()
        notifyDataSetChanged()
    }

    fun addItem(item:T){
        items.add(item)
        filteredItems.add(item)
        notifyDataSetChanged()
    }

    fun insertItem(index:Int,item:T){
        items.add(index,item)
        filteredItems.add(index,item)
        notifyDataSetChanged()
    }

    fun getItems() = items

    /**
     * context is only set in onCreateViewHolder, so calling this before the first row is created
     * throws a NullPointerException.
     */
    open fun getContext() = context!!

    fun getFilteredItems() = filteredItems

    fun getItemAt(position: Int): T {
        return items[position]
    }

    fun getItemClickListener(): ((Int, T) -> Unit)? {
        return itemClickListener
    }

    open fun getItemTextViews(itemView: VB): ArrayList<TextView> = ArrayList()

    private fun applyHighlight(binding: VB) {
        val views = getItemTextViews(binding)
        for (view in views) {
            // Runs after bindItem, so it replaces the text bindItem just set with a spanned copy;
            // the default getItemTextViews returns no views, leaving rows unmarked.
            view.text = highlightText(view.text.toString())
        }
    }

    // Shows every word of the current filter text found in the text in bold red.
    private fun highlightText(text: String): SpannableString {
        val highlightedText = SpannableString(text)
        if (filterText.isNotEmpty()) {
            val filterTexts = filterText.split(" ")
            filterTexts.forEach { filter ->
                val startIndex = text.lowercase(Locale.getDefault()).indexOf(filter.lowercase(Locale.getDefault()))
                val endIndex = startIndex + filter.length
                if (startIndex != -1) {
                    val colorStateList = ColorStateList(arrayOf(IntArray(0)), intArrayOf(Color.RED))
                    highlightedText.setSpan(
                        TextAppearanceSpan(null, Typeface.BOLD, -1, colorStateList, null),
                        startIndex,
                        endIndex,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }
            }
        }
        return highlightedText
    }

    private var context: Context? = null
    private var filterConsumers: ArrayList<FilterMatcher<T>> = arrayListOf()

    interface FilterMatcher<T>{
        fun apply(item:T):String
    }

    /** The name some adapters give [FilterMatcher]. */
    interface TextExtractor<T> : FilterMatcher<T>

    override fun getItemCount(): Int = items.size

    class BindingViewHolder<VB: ViewBinding>(val binding: VB) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BindingViewHolder<VB> {
        context = parent.context
        return BindingViewHolder(inflate(LayoutInflater.from(parent.context), parent, false))
    }

    override fun onBindViewHolder(holder: BindingViewHolder<VB>, position: Int) {
        // The click reads bindingAdapterPosition when the tap happens, not at bind time, so the
        // index and item follow later moves of the row.
        holder.binding.root.setClickListener {
            getItemClickListener()?.invoke(holder.bindingAdapterPosition,getItemAt(holder.bindingAdapterPosition))
        }
        bindItem(holder.binding, getItemAt(holder.bindingAdapterPosition),holder.bindingAdapterPosition)
        applyHighlight(holder.binding)
    }

    abstract fun bindItem(binding: VB, item: T, position: Int)

    fun addFilters(vararg filterConsumer: FilterMatcher<T>) {
        filterConsumers.addAll(filterConsumer)
    }

    fun setItemClickListener(listener: ((Int, T) -> Unit)?) {
        itemClickListener = listener
    }

    // Names callers use (aliases of the members above).
    fun setOnItemClickListener(listener: ((Int, T) -> Unit)?) = setItemClickListener(listener)

    /** The full, unfiltered list. */
    fun getCopyAll(): ArrayList<T> = filteredItems

    /**
     * Replaces the whole list, as replaceItems does, rather than appending.
     */
    fun addItems(list: ArrayList<T>) = replaceItems(list)

    fun addFilterItem(index: Int, item: T) = insertItem(index, item)

    override fun getFilter(): Filter {
        return object : Filter() {
            override fun performFiltering(charSequence: CharSequence): Filter.FilterResults {
                // Stored before matching so the binds that publishResults triggers highlight this
                // query; performFiltering runs off the main thread, publishResults on it.
                filterText = charSequence.toString()
                val list = arrayListOf<T>()
                val results = Filter.FilterResults()
                if (charSequence.toString().trim().isEmpty()) {
                    list.addAll(filteredItems)
                } else {
                    // An item is kept once if any of the filter matchers contains the text.
                    filteredItems.forEach { item ->
                        for (matcher in filterConsumers) {
                            // A case-insensitive substring test on each matcher's text; the break
                            // keeps an item from being added twice when several matchers hit.
                            if (matcher.apply(item).contains(charSequence.toString(), true)) {
                                list.add(item)
                                break
                            }
                        }
                    }
                }
                results.count = list.size
                results.values = list
                return results
            }

            override fun publishResults(charSequence: CharSequence, filterResults: Filter.FilterResults) {
                // Only the shown list changes; filteredItems is untouched, so a blank query later
                // restores everything.
                items = filterResults.values as ArrayList<T>
                notifyDataSetChanged()
            }
        }
    }
}
