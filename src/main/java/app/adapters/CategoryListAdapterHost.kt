package app.adapters

import app.dialogs.BaseRecyclerAdapter
import app.layout.binding.LayFilterBinding

/**
 * Checkable list of one filter category (companies, branches or vehicles) in a filter dialog. A
 * tap on a row checks or unchecks it; with single choice it becomes the only checked row. The
 * search filter matches the names.
 */
class CategoryListAdapterHost(private val onCheckedChange: (() -> Unit)? = null) :
    BaseRecyclerAdapter<CategoryListAdapterHost.Item, LayFilterBinding>(LayFilterBinding::inflate) {

    class Item(val id: String, val name: String, var isChecked: Boolean)

    /** Told after the user checks or unchecks a row. */
    interface SelectionListener {
        fun onSelectionChanged()
    }

    private var selectionListener: SelectionListener? = null
    private var singleChoice = false

    /** Checked ids, comma-joined, in list order; "" when none. */
    val selectedIds: String
        get() = getFilteredItems().filter { it.isChecked }.joinToString(",") { it.id }

    init {
        addFilters(object : FilterMatcher<Item> {
            override fun apply(item: Item): String = item.name
        })
        setItemClickListener { _, item -> toggle(item) }
    }

    override fun bindItem(binding: LayFilterBinding, item: Item, position: Int) {
        binding.tvFilterName.text = item.name
        binding.cbFilter.isChecked = item.isChecked
    }

    private fun toggle(item: Item) {
        if (singleChoice) {
            getFilteredItems().forEach { it.isChecked = false }
            item.isChecked = true
        } else {
            item.isChecked = !item.isChecked
        }
        notifyDataSetChanged()
        onCheckedChange?.invoke()
        selectionListener?.onSelectionChanged()
    }

    fun getSelectedCount(): Int = getFilteredItems().count { it.isChecked }

    fun getSelectedNames(): String = getFilteredItems().filter { it.isChecked }.joinToString(",") { it.name }

    /** Position of the first checked row in the list as shown, 0 when none. */
    fun getSelectedPosition(): Int = getItems().indexOfFirst { it.isChecked }.coerceAtLeast(0)

    /** Shows every row again after a search. */
    fun clearFilter() = filter.filter("")

    fun setSelectionListener(listener: SelectionListener) {
        selectionListener = listener
    }

    fun setSingleChoice(single: Boolean) {
        singleChoice = single
    }
}
